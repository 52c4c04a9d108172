package dk.taltaren.map.v2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Waits for a map to stand still: the camera is read every CHECK_INTERVAL ms and the listener is
 * called once, the first time it has not moved since the previous read. One sequence runs at a
 * time; starting a new one drops the running one. It also ends without a call when the activity
 * is gone.
 */
public class NMapV2StandStillController {

	public interface NMapV2StandStillListener {
		void onMapStandingStill();
	}

	public static final long CHECK_INTERVAL = 300;

	private static Handler handler;
	private static Runnable sequence;

	public static void startStandStillSequence(final GoogleMap map, final Activity activity, final NMapV2StandStillListener listener) {
		// Drops the pending run of an earlier sequence so only the newest listener can fire.
		if (handler != null && sequence != null) {
			handler.removeCallbacks(sequence);
		}
		handler = new Handler(Looper.getMainLooper());
		sequence = new Runnable() {
			// Taken at start, so a map already still calls the listener after one interval (300
			// ms).
			private CameraPosition lastPosition = map.getCameraPosition();

			@Override
			public void run() {
				if (activity == null || activity.isFinishing()) {
					// Cleared so a finished sequence is not removed again on the next start.
					sequence = null;
					return;
				}
				CameraPosition position = map.getCameraPosition();
				// Target, zoom, tilt and bearing all count, so any change keeps the sequence
				// going.
				if (position.equals(lastPosition)) {
					sequence = null;
					listener.onMapStandingStill();
				} else {
					lastPosition = position;
					// Each move seen adds another 300 ms before the listener can be called.
					handler.postDelayed(this, CHECK_INTERVAL);
				}
			}
		};
		handler.postDelayed(sequence, CHECK_INTERVAL);
	}
}
