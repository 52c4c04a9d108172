/*
 * Opens the emergency room list with a fresh location object and GPS on, then waits until the list
 * holds the five rooms the stub server sends. One test gives a fix and checks three things: the
 * rooms are sorted by distance from it, distances carry metre or kilometre units, and a room's
 * child row dials its number and starts a walking route. The other test gives no fix and checks
 * the text shown in place of a distance.
 */
package dk.melnenix.bilen.emergencyroom;

import static dk.melnenix.bilen.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.TestSupport;
import dk.melnenix.bilen.util.model.EmergencyRoom;
import dk.taltaren.map.NMyLocation;

@RunWith(RobolectricTestRunner.class)
public class EmergencyRoomsFragmentTest {

	private MainFragmentActivity activity;
	private ExpandableListView list;

	@Before
	public void openEmergencyRooms() {
		// Replaced before the app starts, so each test begins with its own location object rather
		// than one left in the static field.
		App.myLocation = new NMyLocation();
		activity = TestSupport.startApp();
		enableGps();
		activity.onFindEmergency(null);
		list = (ExpandableListView) shown(activity).getView().findViewById(R.id.emergencyrooms_expandable_list_elv);
		// The rooms arrive from background work, so the looper runs until the adapter has five
		// groups. Any other count from the server makes this wait fail after ten seconds.
		TestSupport.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 5, 10000);
	}

	private String distance(int group) {
		return text(row(list, group, -1), R.id.emergency_parent_distance_tv);
	}

	@Test
	public void roomsFromTheServerNearestFirstAndARoomOffersCallAndRoute() {
		geocoderAnswers("Vestergade 1", "5000 Odense C");
		giveFix(55.39, 10.37, 20);
		assertEquals("Vestergade 1, 5000 Odense C", text(shown(activity).getView(), R.id.emergencyrooms_address_tv));

		EmergencyRoomsExpandableListAdapter adapter = (EmergencyRoomsExpandableListAdapter) list.getExpandableListAdapter();
		// These are one-element arrays because Location.distanceBetween writes its result into the
		// array it is given. previous starts at 0 so the first room passes, and each later
		// distance must be no smaller than the one before.
		float[] previous = { 0 }, next = { 0 };
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			Location.distanceBetween(55.39, 10.37, adapter.getGroup(i).getLatitude(), adapter.getGroup(i).getLongitude(), next);
			assertTrue(previous[0] <= next[0]);
			previous[0] = next[0];
		}
		EmergencyRoom odense = adapter.getGroup(0);
		assertEquals("Akutmodtagelsen, Odense Universitetshospital", text(row(list, 0, -1), R.id.emergency_parent_title_tv));
		// The nearest room is expected under a kilometre away and the second one further, so the
		// formats differ, for example "350M" against "12,4KM" with an optional comma decimal.
		assertTrue(distance(0).matches("\\d+(,\\d)?M"));
		assertTrue(distance(1).matches("\\d+(,\\d)?KM"));

		View room = row(list, 0, 0);
		assertEquals(odense.getAddress(), text(room, R.id.emergency_child_adresse));
		assertEquals(odense.getPostcode() + " " + odense.getCity(), text(room, R.id.emergency_child_postnr));
		assertEquals(odense.getOpeningHours(), text(room, R.id.emergency_child_openinghours));
		room.findViewById(R.id.emergency__child_room_call).performClick();
		assertDial(activity, odense.getPhoneNumber());
		room.findViewById(R.id.emergency_child_findit).performClick();
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The route URL uses the fix as the start and the room's coordinates as the destination,
		// with dirflg=w.
		assertEquals("http://maps.google.com/maps?saddr=55.39,10.37&daddr=" + odense.getLatitude() + "," + odense.getLongitude() + "&dirflg=w",
				route.getDataString());
	}

	@Test
	public void withoutAPositionTheDistanceIsNotGiven() {
		// No fix is given here, so the first row's distance is this fixed text instead of a
		// number.
		assertEquals("Ikke oplyst", distance(0));
	}
}
