package dk.taltaren.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells whether the soft keyboard covers the window, reports when it opens or closes, and hides it.
 */
public class NKeyboardController {

	public interface NKeyboardShowingListener {
		void onKeyboardShown();

		void onKeyboardHidden();
	}

	/** The keyboard counts as showing when it takes more than a quarter of the window. */
	public static boolean isKeyboardShowing(Activity mActivity) {
		View root = mActivity.getWindow().getDecorView().getRootView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		// Example: a 1920 px root with 1000 px visible leaves 920 > 480, so showing. Status and
		// navigation bars stay below a quarter.
		return root.getHeight() - visible.height() > root.getHeight() / 4;
	}

	public static void hideKeyboard(Activity mActivity) {
		View focus = mActivity.getCurrentFocus();
		if (focus == null) {
			// With no focused view, the decor view's window token is used.
			focus = mActivity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/** Calls the listener each time the keyboard opens or closes. */
	public static void setOnKeyboardListener(final Activity mActivity, final NKeyboardShowingListener listener) {
		mActivity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Taken at registration, so the listener hears only changes from this state.
			private boolean showing = isKeyboardShowing(mActivity);

			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass; only a change reaches the listener.
				boolean nowShowing = isKeyboardShowing(mActivity);
				if (nowShowing != showing) {
					showing = nowShowing;
					if (showing) {
						listener.onKeyboardShown();
					} else {
						listener.onKeyboardHidden();
					}
				}
			}
		});
	}
}
