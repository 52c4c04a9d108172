package dk.taltaren.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the device position with the LocationManager (gps and network) from the moment it is
 * made: the first fix goes to onFirstLocationFound, every later one to onOtherLocationsFound,
 * until stop(). Made with a time limit, it calls onNoLocationFound and stops when no fix came
 * within that time. Callbacks run on the main thread.
 */
public class NGetMyPositionNow {

	public interface NGetMyPositionNowListener {
		void onFirstLocationFound(Location location);

		void onOtherLocationsFound(Location location);
	}

	public interface NGetMyPositionNowListener2 extends NGetMyPositionNowListener {
		void onNoLocationFound();
	}

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager locationManager;
	private final NGetMyPositionNowListener listener;
	private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();
	/**
	 * Main looper, like the location callbacks, so the timeout and the fixes never run at the same
	 * time.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean locationFound = false;

	private final Runnable noLocationFound = new Runnable() {
		@Override
		public void run() {
			if (!locationFound) {
				// Stopped first, so no fix arrives after onNoLocationFound.
				stop();
				((NGetMyPositionNowListener2) listener).onNoLocationFound();
			}
		}
	};

	/** Starts the lookup with no time limit. */
	public NGetMyPositionNow(Context context, NGetMyPositionNowListener listener) {
		this.listener = listener;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		start();
	}

	/** Starts the lookup; onNoLocationFound follows if no fix came within timeoutMillis. */
	public NGetMyPositionNow(Context context, long timeoutMillis, NGetMyPositionNowListener2 listener) {
		this(context, listener);
		// The timer starts after the updates were requested.
		handler.postDelayed(noLocationFound, timeoutMillis);
	}

	private void start() {
		for (String provider : PROVIDERS) {
			LocationListener locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// The first fix from either provider is the first; all later ones, from both,
					// are others.
					if (!locationFound) {
						locationFound = true;
						listener.onFirstLocationFound(location);
					} else {
						listener.onOtherLocationsFound(location);
					}
				}
			};
			// Time and distance 0: every fix the provider gives is delivered.
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
			locationListeners.add(locationListener);
		}
	}

	/** Ends the lookup: no more fixes and no onNoLocationFound. */
	public void stop() {
		handler.removeCallbacks(noLocationFound);
		for (LocationListener locationListener : locationListeners) {
			locationManager.removeUpdates(locationListener);
		}
		// Cleared, so a second stop does nothing; a stopped lookup does not start again.
		locationListeners.clear();
	}
}
