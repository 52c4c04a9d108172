/*
 * Builds the AlertDialog.Builder once in the constructor, and show() turns it into a dialog later.
 * The left button maps to the negative slot and the right button to the positive slot.
 */
package dk.taltaren.widgets.dialogs.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * An alert with a title, an optional message and up to two buttons; a null button text leaves
 * that button out.
 */
public class NBasicAlertDialog {

	public interface NBasicAlertDialogListener {
		void onLeftBtnClicked();

		void onRightBtnClicked();
	}

	private final AlertDialog.Builder builder;

	public NBasicAlertDialog(Activity mActivity, String title, String message, String leftBtnText, String rightBtnText, boolean cancelable, final NBasicAlertDialogListener listener) {
		builder = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message).setCancelable(cancelable);
		if (leftBtnText != null) {
			builder.setNegativeButton(leftBtnText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The builder's buttons dismiss the dialog themselves, so a null listener
					// still leaves a working close button.
					if (listener != null) listener.onLeftBtnClicked();
				}
			});
		}
		if (rightBtnText != null) {
			builder.setPositiveButton(rightBtnText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) listener.onRightBtnClicked();
				}
			});
		}
	}

	/**
	 * Each call builds and shows a new dialog from the same builder.
	 */
	public AlertDialog show() {
		return builder.show();
	}
}
