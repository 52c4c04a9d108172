package dk.melnenix.bilen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/**
 * Steps the screen tests share: the shown screen, rows of its list, the call dialog, and a device
 * position with its geocoded address given through Robolectric.
 */
public final class ScreenSteps {

	/** Runs what is due on the main looper, drawing frames included (well short of any lookup time limit). */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static Fragment shown(MainFragmentActivity activity) {
		settle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container_fl);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The shown row of a group (child < 0) or of a child, its group expanded first. */
	public static View row(ExpandableListView list, int group, int child) {
		// Child rows exist only while their group is expanded.
		if (child >= 0) {
			list.expandGroup(group);
		}
		settle();
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		int flat = list.getFlatListPosition(packed);
		// Scrolls the row into the laid-out range so getChildAt can find it.
		list.setSelection(flat);
		settle();
		// getChildAt counts visible rows: flat 12 with first visible 10 gives child 2.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	public static void tapRow(ExpandableListView list, int group, int child) {
		View row = row(list, group, child);
		// Flat position read back from the view for performItemClick.
		int flat = list.getPositionForView(row);
		list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
		settle();
	}

	/** The call dialog names the number; accepting it opens the dialer with that number. */
	public static void acceptCallAndAssertDial(Activity activity, String number) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The number follows the translation text directly, with no separator.
		assertEquals(App.data.translation.callDialogMessage + number, text(dialog.getWindow().getDecorView(), android.R.id.message));
		// The positive button is the accept button.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertDial(activity, number);
	}

	public static void assertDial(Activity activity, String number) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:" + number, intent.getDataString());
	}

	public static LocationManager locationManager() {
		return (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	/** GPS on, so no screen stops to warn about it. */
	public static void enableGps() {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** The geocoder answers the next lookups with an address of two lines. */
	public static void geocoderAnswers(String line0, String line1) {
		// Danish locale, matching the app's addresses.
		Address address = new Address(new Locale("da", "DK"));
		address.setAddressLine(0, line0);
		address.setAddressLine(1, line1);
		// Answers every lookup until changed.
		shadowOf(App.myLocation.getGeocoder()).setFromLocation(Collections.singletonList(address));
	}

	/** A GPS fix with the given accuracy in metres reaches every listener. */
	public static void giveFix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		// Both clocks set so code checking a fix's age sees it as new.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Delivered to all registered listeners; settle() then runs their work.
		shadowOf(locationManager()).simulateLocation(location);
		settle();
	}
}
