/*
 * Checks the repair shop map screen and the marker clustering behind it. openRepairShops opens the
 * screen through the activity's menu handler, waits until the progress view is gone and returns
 * the nested SupportMapFragment's map. The first three tests use it with a known position, with no
 * position, and with an unreachable webservice. The last test builds NClusterV2 on a bare map to
 * see which markers merge at zoom 10 and 18, and where the merged one sits.
 */
package dk.melnenix.bilen.repairshops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.TestSupport;
import dk.melnenix.bilen.util.model.Repairshop;
import dk.taltaren.map.NMyLocation;
import dk.taltaren.map.v2.NClusterV2;
import dk.taltaren.map.v2.NMapV2StandStillController;
import dk.taltaren.map.v2.model.NMarkerV2;

@RunWith(RobolectricTestRunner.class)
public class RepairshopsMapFragmentTest {

	/**
	 * Set by openRepairShops so the tests can reach the fragment's own views after the map is
	 * returned.
	 */
	private RepairshopsMapFragment fragment;

	@After
	public void forgetMyPosition() {
		// App.myLocation is static and outlives the test.
		App.myLocation = new NMyLocation();
	}

	/** Opens the screen from the menu and waits until the shops are drawn. */
	private GoogleMap openRepairShops(MainFragmentActivity activity) {
		activity.onRepairShop(null);
		// Running the main looper lets the fragment transaction started by the menu handler
		// commit, so findFragmentById below finds the new fragment.
		shadowOf(Looper.getMainLooper()).idle();
		fragment = (RepairshopsMapFragment) activity.getSupportFragmentManager().findFragmentById(activity.getFragmentContainer());
		final GoogleMap map = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.nfragment_map_map)).getMap();
		// Load success and failure both have to end here: the failed-load test only gets past this
		// wait if the progress view is also hidden when loading fails.
		TestSupport.idleUntil(() -> fragment.getView().findViewById(R.id.repairshops_progress_pb).getVisibility() == View.GONE, 10000);
		return map;
	}

	@Test
	public void openingShowsEveryShopAtMyPositionWithNameAndAddress() {
		MainFragmentActivity activity = TestSupport.startApp();
		Location here = new Location("gps");
		here.setLatitude(55.676);
		here.setLongitude(12.568);
		// The position is set before the screen opens, so the camera starts centred on it at
		// MY_POSITION_ZOOM.
		App.myLocation = new NMyLocation();
		App.myLocation.setMyLocation(activity, here, false);

		GoogleMap map = openRepairShops(activity);

		assertEquals(new LatLng(55.676, 12.568), map.getCameraPosition().target);
		assertEquals(RepairshopsMapFragment.MY_POSITION_ZOOM, map.getCameraPosition().zoom, 0);
		// At the user's zoom the stub's shops lie apart: each is its own pin.
		Map<String, Marker> pins = new HashMap<String, Marker>();
		// Keyed by title, so a cluster marker, which has a null title, would add a null key and
		// make the key set differ from the shop names.
		for (Marker marker : map.getMarkers()) {
			pins.put(marker.getTitle(), marker);
		}
		Set<String> names = new HashSet<String>();
		for (Repairshop shop : App.data.getRepairShopsList()) {
			names.add(shop.getName());
		}
		// Six distinct names also protect the title-keyed map: duplicate names would collapse into
		// one entry and could hide a missing pin.
		assertEquals(6, names.size());
		assertEquals(names, pins.keySet());

		Repairshop shop = App.data.getRepairShopsList().get(0);
		map.clickMarker(pins.get(shop.getName()));
		View window = map.getInfoWindow();
		assertEquals(shop.getName(), ((TextView) window.findViewById(R.id.repairshops_info_window_title_tv)).getText().toString());
		assertEquals(shop.getAddress(), ((TextView) window.findViewById(R.id.repairshops_info_window_address_tv)).getText().toString());

		Button bottom = (Button) fragment.getView().findViewById(R.id.repairshops_bottom_btn);
		assertEquals(App.data.translation.carShopPageBottomButton, bottom.getText().toString());
		bottom.performClick();
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.repairshops_info_ll).getVisibility());
		assertEquals(App.data.repairShopsHeader, ((TextView) fragment.getView().findViewById(R.id.repairshops_info_header_tv)).getText().toString());
	}

	@Test
	public void clusterTapZoomsInOnItByTheStep() {
		MainFragmentActivity activity = TestSupport.startApp();
		App.myLocation = new NMyLocation();
		GoogleMap map = openRepairShops(activity);

		// No position: the camera shows all shops, and the Copenhagen ones form one cluster.
		assertEquals(RepairshopsMapFragment.ALL_SHOPS_ZOOM, map.getCameraPosition().zoom, 0);
		Marker cluster = null;
		for (Marker marker : map.getMarkers()) {
			// Cluster markers are told apart by their null title; if several exist, the last one
			// found is tapped.
			if (marker.getTitle() == null) {
				cluster = marker;
			}
		}
		assertNotNull(cluster);
		int pinsBefore = map.getMarkers().size();

		map.clickMarker(cluster);

		assertEquals(RepairshopsMapFragment.ALL_SHOPS_ZOOM + RepairshopsMapFragment.CLUSTER_ZOOM_STEP, map.getCameraPosition().zoom, 0);
		assertEquals(cluster.getPosition(), map.getCameraPosition().target);
		// Advances the main looper by NMapV2StandStillController.CHECK_INTERVAL milliseconds so
		// delayed work scheduled for that interval runs before the wait for more markers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NMapV2StandStillController.CHECK_INTERVAL));
		TestSupport.idleUntil(() -> map.getMarkers().size() > pinsBefore, 10000);
	}

	@Test
	public void failedLoadLeavesTheMapEmpty() {
		MainFragmentActivity activity = TestSupport.startApp();
		// Port 1 on the local host serves as an address where no server is expected, so the shop
		// request fails.
		App.getInstance().WEBSERVICE_URL = "http://127.0.0.1:1/";

		GoogleMap map = openRepairShops(activity);

		assertTrue(map.getMarkers().isEmpty());
	}

	@Test
	public void clusterJoinsCloseMarkersAtTheCurrentZoomAndKeepsDistantOnesApart() {
		// A plain FragmentActivity hosts only the map, so clustering is tested without the repair
		// shop fragment or App data.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SupportMapFragment mapFragment = new SupportMapFragment();
		activity.getSupportFragmentManager().beginTransaction().add(mapFragment, "map").commitNow();
		GoogleMap map = mapFragment.getMap();
		NClusterV2 cluster = new NClusterV2(map);
		String[] names = {"a", "b", "c"};
		double[][] positions = {{55.0, 12.0}, {55.0005, 12.0005}, {55.0, 13.0}};
		for (int i = 0; i < 3; i++) {
			cluster.addMarker(new NMarkerV2(new MarkerOptions().title(names[i]).position(new LatLng(positions[i][0], positions[i][1]))));
		}

		// Zoom 10, 480 x 800 view: a and b are under a pixel apart, c is 728 px away.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.0, 12.0), 10));
		Map<String, Marker> pins = update(cluster, map);
		assertEquals(2, pins.size());
		// The merged marker sits at the mean of a and b: (55.0 + 55.0005) / 2 = 55.00025 and (12.0
		// + 12.0005) / 2 = 12.00025. It is found under the null key because cluster markers carry
		// no title.
		assertEquals(55.00025, pins.get(null).getPosition().latitude, 1e-9);
		assertEquals(12.00025, pins.get(null).getPosition().longitude, 1e-9);
		assertNotNull(pins.get("c"));

		// Zoom 18: a and b lie about 180 px apart, more than the 60 px radius.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.0, 12.0), 18));
		pins = update(cluster, map);
		assertEquals(new HashSet<String>(java.util.Arrays.asList(names)), pins.keySet());
		assertNull(pins.get(null));
	}

	/**
	 * Recomputes the cluster's markers and waits until its completion callback runs, then returns
	 * the map's markers keyed by title, with null for a cluster.
	 */
	private Map<String, Marker> update(NClusterV2 cluster, GoogleMap map) {
		// A one-element array lets the lambda set the flag, since captured locals must be
		// effectively final.
		final boolean[] done = {false};
		// 800 and 480 are the view dimensions the zoom comments above reason with; the completion
		// callback only flips the flag.
		cluster.updateMarkers(800, 480, () -> done[0] = true, null);
		TestSupport.idleUntil(() -> done[0], 10000);
		Map<String, Marker> pins = new HashMap<String, Marker>();
		for (Marker marker : map.getMarkers()) {
			pins.put(marker.getTitle(), marker);
		}
		return pins;
	}
}
