/*
 * Robolectric tests of NGetMyPositionNow with a 30000 ms timeout. Each callback is recorded as a
 * string in calls, with the latitude where there is one. Fixes are simulated through Robolectric's
 * shadow LocationManager, and the main looper is idled so they are delivered. The tests check the
 * timeout to the millisecond, that fixes after it are ignored, the first/other split across
 * providers, and that stop ends delivery.
 */
package dk.taltaren.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NGetMyPositionNowTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The order of entries is the order of the callbacks, so each assertion checks both which
	 * callbacks ran and their sequence.
	 */
	private final List<String> calls = new ArrayList<String>();

	private NGetMyPositionNow startLookup() {
		return new NGetMyPositionNow(context, 30000, new NGetMyPositionNow.NGetMyPositionNowListener2() {
			@Override
			public void onFirstLocationFound(Location location) {
				calls.add("first " + location.getLatitude());
			}

			@Override
			public void onOtherLocationsFound(Location location) {
				calls.add("other " + location.getLatitude());
			}

			@Override
			public void onNoLocationFound() {
				calls.add("none");
			}
		});
	}

	private void fix(String provider, double latitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(12.5);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idling runs the queued delivery, so the listener has seen the fix before the next line.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noFixInTimeGivesNoLocationFoundAndEndsTheLookup() {
		startLookup();

		// Nothing happens at 29999 ms; one more millisecond reaches 30000 and brings "none".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29999));
		assertEquals(Arrays.asList(), calls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Arrays.asList("none"), calls);

		// After the timeout a fix is ignored, so the lookup has ended.
		fix(LocationManager.GPS_PROVIDER, 55.1);
		assertEquals(Arrays.asList("none"), calls);
	}

	@Test
	public void fixesInTimeGoToFirstThenOthersUntilStopped() {
		NGetMyPositionNow lookup = startLookup();

		// A GPS fix then a network fix give first then other, so both providers are listened to.
		fix(LocationManager.GPS_PROVIDER, 55.1);
		fix(LocationManager.NETWORK_PROVIDER, 55.2);
		// A full 30000 ms pass without "none" because a fix came in time; after stop the GPS fix
		// at 55.3 is not delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
		lookup.stop();
		fix(LocationManager.GPS_PROVIDER, 55.3);

		assertEquals(Arrays.asList("first 55.1", "other 55.2"), calls);
	}
}
