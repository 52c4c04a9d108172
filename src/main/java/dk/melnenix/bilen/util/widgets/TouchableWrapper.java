package dk.melnenix.bilen.util.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout around a map screen that tells its listener when a finger goes down on it (true)
 * and when the touch ends (false), before the children get the touch.
 */
public class TouchableWrapper extends FrameLayout {

	public interface TouchableWrapperInterface {
		void onTouchStateChanged(boolean touched);
	}

	private TouchableWrapperInterface listener;

	public TouchableWrapper(Context context, TouchableWrapperInterface listener) {
		super(context);
		// The listener must not be null; it is called on every touch.
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masked actions: a second finger (ACTION_POINTER_*) reports nothing; only the first down
		// and the last up or a cancel do.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			listener.onTouchStateChanged(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			listener.onTouchStateChanged(false);
			break;
		}
		// Children always get the event; the wrapper only listens.
		return super.dispatchTouchEvent(ev);
	}
}
