package dk.taltaren.widgets.framelayout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports the touches on its children (the map) before they get them: a finger
 * down, and the finger lifted or the touch cancelled, telling whether it moved in between.
 */
public class NTouchableFrameLayout extends FrameLayout {

	public interface NTouchableFrameLayoutOnTouchListener {
		void onTouchDown();

		void onTouchCancel(boolean actionMoveFired);
	}

	private NTouchableFrameLayoutOnTouchListener mListener;
	private boolean actionMoveFired = false;

	public NTouchableFrameLayout(Context context) {
		super(context);
	}

	/**
	 * Overloads, not overrides, View.setOnTouchListener; a standard touch listener stays separate.
	 */
	public void setOnTouchListener(NTouchableFrameLayoutOnTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reset on each down so the flag covers only the current gesture.
				actionMoveFired = false;
				mListener.onTouchDown();
				break;
			case MotionEvent.ACTION_MOVE:
				// Any move event counts, however small.
				actionMoveFired = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Up and cancel both end the gesture the same way.
				mListener.onTouchCancel(actionMoveFired);
				break;
			}
		}
		// Never consumes, so the children still get every event.
		return super.dispatchTouchEvent(ev);
	}
}
