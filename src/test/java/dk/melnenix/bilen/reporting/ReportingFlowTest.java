/*
 * Drives the damage report flow of the running activity through its ViewFlipper steps against a
 * local webservice stub, with Geocoder replaced by a shadow that answers from a fixed address
 * list. setUp gives each test a fresh App.myLocation, cleared geocoder state, an enabled GPS
 * provider and the reporting fragment on screen. Tests then feed device positions with deviceAt
 * and advance with next(), which taps the next button and runs the main looper. Photos come from a
 * faked camera result that writes a small PNG to the file the intent asks for. Uploads are checked
 * through the stub's recorded reports and images.
 */
package dk.melnenix.bilen.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntSupplier;

import javax.imageio.ImageIO;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.TestSupport;
import dk.melnenix.bilen.menu.MenuFragment;
import dk.melnenix.bilen.util.dialogs.TwoButtonsDialog;
import dk.melnenix.bilen.util.widgets.CounterView;
import dk.taltaren.map.NMyLocation;
import stubserver.WebserviceStub;

/**
 * The damage report in the running activity against the stub server: a report made through all
 * five steps, and the rules the flow keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportingFlowTest.ShadowAddressGeocoder.class)
public class ReportingFlowTest {

	/**
	 * The geocoder, over a few known addresses: a name search finds those whose first line starts
	 * with the text before ", Denmark"; a position gives the nearest one. Step 1 asks a new
	 * Geocoder by name, in a background task, on each search; Robolectric's ShadowGeocoder keeps its
	 * results per instance and answers name searches only through a listener.
	 */
	@Implements(Geocoder.class)
	public static class ShadowAddressGeocoder {
		/**
		 * All three first lines start with "Vester", so the shadow returns all three for that
		 * text. The two suggestions the test expects therefore mean the app must leave out the
		 * Swedish entry.
		 */
		static final List<Address> KNOWN = Arrays.asList(
				address("Vesterbrogade 10", "1620 København V", "DK", 55.6731, 12.5603),
				address("Vestergade 5", "8000 Aarhus C", "DK", 56.1567, 10.2070),
				address("Vesterlånggatan 7", "111 29 Stockholm", "SE", 59.3245, 18.0707));
		/**
		 * Static, so the queries from every new Geocoder instance land in one list; setUp clears
		 * it.
		 */
		static final List<String> searches = new ArrayList<>();
		/**
		 * Volatile because it is written on the background search thread and read on the test
		 * thread.
		 */
		static volatile boolean searchedOnUiThread;

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			searches.add(name);
			// The |= keeps the flag true once any search has run on the main looper.
			searchedOnUiThread |= Looper.myLooper() == Looper.getMainLooper();
			// Worked example: "Ves, Denmark" becomes "ves", which matches all three first lines;
			// only a trailing ", Denmark" is removed.
			String text = name.replaceFirst(", Denmark$", "").toLowerCase(Locale.ROOT);
			List<Address> found = new ArrayList<>();
			for (Address a : KNOWN) {
				// maxResults caps the list, which keeps KNOWN's order.
				if (found.size() < maxResults && a.getAddressLine(0).toLowerCase(Locale.ROOT).startsWith(text)) {
					found.add(a);
				}
			}
			return found;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Nearest by straight-line distance in degrees, not on the sphere, and on a tie the
			// earlier entry stays. A device at 55.6732, 12.5605 is about 0.0002 degrees from
			// Vesterbrogade 10, so it gets that address.
			Address nearest = KNOWN.get(0);
			for (Address a : KNOWN) {
				if (Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)
						< Math.hypot(nearest.getLatitude() - latitude, nearest.getLongitude() - longitude)) {
					nearest = a;
				}
			}
			return Arrays.asList(nearest);
		}

		private static Address address(String line0, String line1, String country, double lat, double lon) {
			// The assertions expect the app to show both lines joined by ", ", as in
			// "Vesterbrogade 10, 1620 København V".
			Address a = new Address(new Locale("da", "DK"));
			a.setAddressLine(0, line0);
			a.setAddressLine(1, line1);
			a.setCountryCode(country);
			a.setLatitude(lat);
			a.setLongitude(lon);
			return a;
		}
	}

	private MainFragmentActivity activity;
	private WebserviceStub stub;
	/**
	 * The ReportingFragment shown after setUp; its child fragments are the five steps.
	 */
	private ReportingFragment reporting;

	@Before
	public void setUp() {
		activity = TestSupport.startApp();
		stub = TestSupport.startStub();
		// The shadow's state is static, so it is reset before every test.
		ShadowAddressGeocoder.searches.clear();
		ShadowAddressGeocoder.searchedOnUiThread = false;
		// App.myLocation is static: a position from an earlier test would fill in the address
		App.myLocation = new NMyLocation();
		// deviceAt feeds positions through this provider, so it is enabled first.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity.onReporting(null);
		idle();
		activity.onOverlayClick(null);
		reporting = (ReportingFragment) shown();
	}

	@Test
	public void reportMadeThroughAllFiveStepsReachesTheServerWithItsPhoto() throws Exception {
		// Step 1: the map follows the device and the address is its geocoded one ...
		ReportingStep1MapFragment step1 = step(1);
		SearchView addressSv = view(step1, R.id.reporting_address_et);
		GoogleMap map = ((SupportMapFragment) step1.getChildFragmentManager().findFragmentById(R.id.reporting_map)).getMap();
		// 55.6732, 12.5605 is nearest to Vesterbrogade 10, so that becomes the address and the
		// camera follows the device.
		deviceAt(55.6732, 12.5605);
		assertEquals("Vesterbrogade 10, 1620 København V", addressSv.getQuery().toString());
		assertEquals(55.6732, map.getCameraPosition().target.latitude, 1e-9);

		// ... typing searches from three letters on and lists the Danish matches; a pick moves the map
		for (int i = 1; i <= "Vester".length(); i++) {
			// Sets V, Ve, Ves, Vest, Veste and Vester in turn. Searching from three letters on
			// yields four queries, the first being "Ves, Denmark".
			addressSv.setQuery("Vester".substring(0, i), false);
		}
		CursorAdapter suggestions = addressSv.getSuggestionsAdapter();
		// Waits for both the four queries and the two suggestions, since the searches finish on a
		// background task.
		TestSupport.idleUntil(() -> ShadowAddressGeocoder.searches.size() == 4 && suggestions.getCount() == 2, 5000);
		assertFalse(ShadowAddressGeocoder.searchedOnUiThread);
		assertEquals("Ves, Denmark", ShadowAddressGeocoder.searches.get(0));
		SearchView.SearchAutoComplete searchText = addressSv.findViewById(R.id.search_src_text);
		assertEquals(2, suggestions.getCount());
		View row = suggestions.getView(1, null, (ViewGroup) searchText.getRootView());
		assertEquals("Vestergade 5, 8000 Aarhus C", ((TextView) row.findViewById(R.id.address_search_tv)).getText().toString());
		// Position 1 is the second suggestion, Vestergade 5; the pick must move both the single
		// marker and the camera to its latitude.
		searchText.getOnItemClickListener().onItemClick(null, row, 1, 2);
		idle();
		assertEquals("Vestergade 5, 8000 Aarhus C", addressSv.getQuery().toString());
		assertEquals(1, map.getMarkers().size());
		assertEquals(56.1567, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(56.1567, map.getCameraPosition().target.latitude, 1e-9);
		// Once an address is picked, a new device position no longer replaces it.
		deviceAt(55.6732, 12.5605);
		assertEquals("Vestergade 5, 8000 Aarhus C", addressSv.getQuery().toString());

		// the crash time from the date and time pickers
		view(step1, R.id.reporting_pick_time_ll).performClick();
		idle();
		((ReportingStep1MapFragment.DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).onDateSet(null, 2024, 2, 5);
		idle();
		((ReportingStep1MapFragment.TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker")).onTimeSet(null, 14, 7);
		// onDateSet takes a zero-based month, so 2 is shown as 3; minutes are shown with two
		// digits.
		assertEquals("D. 5-3-2024 / KL. 14:07", ((TextView) view(step1, R.id.reporting_date_tv)).getText().toString());

		// a photo of the surroundings, shown as a thumbnail
		view(step1, R.id.step1_take_picture_btn).performClick();
		view(step1, R.id.step1_add_picture_fl).performClick();
		takePhoto();
		ViewGroup snapshots = view(step1, R.id.step1_snapshots_ll);
		// The thumbnail appears asynchronously, so the test waits for it.
		TestSupport.idleUntil(() -> snapshots.getChildCount() == 1, 5000);
		next();

		// Step 2: crash type and notes
		assertEquals(1, flipperStep());
		ReportingStep2Fragment step2 = step(2);
		// -1 means no crash type is chosen yet.
		assertEquals(-1, step2.getSelectedTypeIndex());
		RadioGroup types = view(step2, R.id.step2_damage_types_rg);
		assertEquals(App.data.getCrashTypesList().size(), types.getChildCount());
		types.getChildAt(1).performClick();
		assertEquals(1, step2.getSelectedTypeIndex());
		((EditText) view(step2, R.id.step2_my_notes_et)).setText("Holdt for rødt");
		next();

		// Step 3: a counterpart with an insurance company from the list
		ReportingStep3Fragment step3 = step(3);
		// The first counterpart row is already there when step 3 opens; clicking its header opens
		// the fields.
		View counterpart = ((ViewGroup) view(step3, R.id.reporting_step3_counterparties_ll)).getChildAt(0);
		counterpart.findViewById(R.id.list_item_expandable_menu_group_main_rl).performClick();
		((EditText) counterpart.findViewById(R.id.name_et)).setText("Jens Hansen");
		((EditText) counterpart.findViewById(R.id.regnumber_et)).setText("AB 12 345");
		counterpart.findViewById(R.id.insurance_tv).performClick();
		assertEquals(View.VISIBLE, view(step3, R.id.step3_companies_fl).getVisibility());
		ListView companies = view(step3, R.id.step3_companies_lv);
		// The company name shown in the list maps through App.data.companiesMap to the id the
		// server receives.
		String company = (String) companies.getAdapter().getItem(0);
		companies.performItemClick(null, 0, 0);
		assertEquals(company, ((TextView) counterpart.findViewById(R.id.insurance_tv)).getText().toString());
		next();

		// Step 4: one photo in the second area of car 1
		Fragment car1 = car(1);
		view(car1, R.id.step4_area2_fl).performClick();
		// Area 2 in the layout is index 1 in App.data's car 1 area containers.
		addPhoto(car1, () -> App.data.getCar1AreaContainers().get(1).size());
		view(car1, R.id.step4_add_picture_dialog_fl).performClick();
		// The area button shows the count of photos in that area.
		assertEquals("1", ((TextView) view(view(car1, R.id.step4_area2_fl), R.id.step4_area_btn)).getText().toString());
		next();

		// Step 5: own email, then send; the counter rises to 100
		ReportingStep5Fragment step5 = step(5);
		((EditText) view(step5, R.id.email_et)).setText("mig@example.dk");
		assertEquals(1, step5.getCar());
		int reportsBefore = stub.reports().size();
		// The send button belongs to the reporting fragment, not to step 5.
		view(reporting, R.id.reporting_send_email_fl).performClick();
		CounterView counter = view(step5, R.id.step5_upload_counterview);
		// The test treats a counter of 100 as the upload of the report and its images having
		// finished.
		TestSupport.idleUntil(() -> counter.getProgress() == 100, 10000);

		List<Map<String, String>> reports = stub.reports();
		assertEquals(reportsBefore + 1, reports.size());
		Map<String, String> report = reports.get(reports.size() - 1);
		assertEquals("Vestergade 5, 8000 Aarhus C", report.get("Location[address]"));
		assertEquals(App.data.getCrashTypesList().get(1).getId(), report.get("Report[crash_type_id]"));
		assertEquals("Holdt for rødt", report.get("Report[description]"));
		assertEquals("Jens Hansen", report.get("CounterPart[0][name]"));
		assertEquals("AB 12 345", report.get("CounterPart[0][registration_nr]"));
		assertEquals(App.data.companiesMap.get(company), report.get("CounterPart[0][insurance_company_id]"));
		// Only one counterpart was filled in, so no second counterpart may be sent.
		assertFalse(report.containsKey("CounterPart[1][name]"));
		assertEquals("mig@example.dk", report.get("Client[email]"));
		Calendar crashTime = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the expected timestamp is the picked minute
		// in the default time zone, in whole seconds.
		crashTime.clear();
		crashTime.set(2024, 2, 5, 14, 7);
		assertEquals(String.valueOf(crashTime.getTimeInMillis() / 1000), report.get("Report[incident_timestamp]"));

		List<WebserviceStub.Image> images = new ArrayList<>();
		for (WebserviceStub.Image image : stub.images()) {
			// The stub may hold images of earlier reports, so only images tagged with this
			// report's id count.
			if (image.reportId.equals(report.get("id"))) {
				images.add(image);
			}
		}
		// One image per photo taken: the surroundings photo and the car 1 area photo.
		assertEquals(2, images.size());
		assertEquals("8", images.get(0).position);
		assertEquals(null, images.get(0).isCounterpart);
		assertEquals("1", images.get(1).position);
		assertEquals("0", images.get(1).isCounterpart);
		assertTrue(images.get(1).bytes.length > 0);

		// next after the upload leaves the flow
		next();
		assertTrue(shown() instanceof MenuFragment);
	}

	@Test
	public void nextIsRefusedWithoutAnAddressAndBackGoesOneStepBackThenLeaves() {
		// No device position has been given, so the address is empty and next must stay on step 1
		// and show the chooseLocationFirst dialog.
		next();
		assertEquals(0, flipperStep());
		assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(App.data.translation.chooseLocationFirst));

		// the refused move stopped the map following the device; the update button starts it again
		view(step(1), R.id.reporting_update_btn).performClick();
		// 56.1566, 10.2071 is nearest to Vestergade 5, which fills the address so that next is
		// accepted.
		deviceAt(56.1566, 10.2071);
		next();
		assertEquals(1, flipperStep());
		// Back first moves the flipper back one child; only from step 1 does it leave to the menu.
		activity.onBackPressed();
		idle();
		assertEquals(0, flipperStep());
		activity.onBackPressed();
		assertTrue(shown() instanceof MenuFragment);
	}

	@Test
	public void anEntryEmptiedAndDroppedWhenTheKeyboardClosesDoesNotHoldThePaneSwitch() {
		deviceAt(56.1566, 10.2071);
		next();
		next();
		ReportingStep3Fragment step3 = step(3);
		View counterpart = ((ViewGroup) view(step3, R.id.reporting_step3_counterparties_ll)).getChildAt(0);
		counterpart.findViewById(R.id.list_item_expandable_menu_group_main_rl).performClick();
		EditText name = counterpart.findViewById(R.id.name_et);
		// Typing and then clearing leaves the name empty before the keyboard closes.
		name.setText("Jens");
		name.setText("");
		// the keyboard opens and closes: the window's visible frame shrinks, then grows back
		View decor = activity.getWindow().getDecorView();
		int height = decor.getHeight();
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		// A display a third of the decor height imitates the keyboard taking the screen; each
		// height change needs a global layout dispatch to be noticed.
		display.setHeight(height / 3);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		display.setHeight(height);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		idle();

		// After the keyboard has closed, switching to the witnesses pane must still work.
		view(step3, R.id.step3_whitnesses_tbtn).performClick();
		assertEquals(View.VISIBLE, view(step3, R.id.step3_whitnesses_scrollview_sv).getVisibility());
	}

	@Test
	public void aNewReportLeavesNoAreaReceiverOfTheLastOneRegistered() {
		// Counts the update_areas receivers before leaving; reopening the report must not leave
		// the old one registered alongside the new one.
		int registered = areaReceivers();
		activity.onBackPressed();
		assertTrue(shown() instanceof MenuFragment);
		activity.onReporting(null);
		idle();
		assertEquals(registered, areaReceivers());
	}

	private int areaReceivers() {
		// Reads LocalBroadcastManager's private mActions map by reflection; a missing action key
		// counts as zero receivers.
		Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(activity), "mActions");
		return actions.containsKey("update_areas") ? actions.get("update_areas").size() : 0;
	}

	@Test
	public void sendIsRefusedWithAnEmptyEmailAndAFailedUploadOffersRetry() throws Exception {
		deviceAt(56.1566, 10.2071);
		for (int i = 0; i < 4; i++) {
			next();
		}
		assertEquals(4, flipperStep());
		ReportingStep5Fragment step5 = step(5);
		EditText email = view(step5, R.id.email_et);
		int reportsBefore = stub.reports().size();

		email.setText("");
		view(reporting, R.id.reporting_send_email_fl).performClick();
		idle();
		assertEquals(App.data.translation.registerDamagePageSendingMailErrorMissingEmailHeader, email.getError().toString());
		assertEquals(View.GONE, view(step5, R.id.upload_progress_rl).getVisibility());
		assertEquals(reportsBefore, stub.reports().size());

		// nothing listens on the port of a closed socket
		String webservice = App.getInstance().WEBSERVICE_URL;
		// Port 0 lets the system pick a free port, and closing the socket frees it again, so
		// connecting there is refused and the upload fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		App.getInstance().WEBSERVICE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
		email.setText("mig@example.dk");
		view(reporting, R.id.reporting_send_email_fl).performClick();
		// The progress view shows as soon as sending starts, before the failure is known.
		assertEquals(View.VISIBLE, view(step5, R.id.upload_progress_rl).getVisibility());
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonsDialog, 10000);
		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(dialogTexts(retry).contains(App.data.translation.utilNoInternetTryAgainButton));

		// The working URL is restored before the retry, so the right button's retry reaches the
		// stub.
		App.getInstance().WEBSERVICE_URL = webservice;
		retry.findViewById(R.id.right_btn).performClick();
		CounterView counter = view(step5, R.id.step5_upload_counterview);
		TestSupport.idleUntil(() -> counter.getProgress() == 100, 10000);
		assertEquals(reportsBefore + 1, stub.reports().size());
		// The new report sits at index reportsBefore, after the earlier ones.
		assertEquals("mig@example.dk", stub.reports().get(reportsBefore).get("Client[email]"));
	}

	@Test
	public void anAreaTakesThreePhotosAndDiscardEmptiesOnlyThatAreaOfTheCarShown() throws Exception {
		deviceAt(56.1566, 10.2071);
		for (int i = 0; i < 3; i++) {
			next();
		}
		ReportingStep4Fragment step4 = step(4);
		Fragment car1 = car(1);
		Fragment car2 = car(2);
		// Step 4 starts on the user's car; car 2 stays hidden until the other-car button is
		// pressed.
		assertTrue(car2.isHidden());

		// one photo on the other car
		view(step4, R.id.step4_other_car_btn).performClick();
		idle();
		assertTrue(car1.isHidden());
		view(car2, R.id.step4_area1_fl).performClick();
		addPhoto(car2, () -> App.data.getCar2AreaContainers().get(0).size());
		view(car2, R.id.step4_add_picture_dialog_fl).performClick();

		// three on the user's car; no fourth is offered
		view(step4, R.id.step4_my_car_btn).performClick();
		idle();
		view(car1, R.id.step4_area3_fl).performClick();
		for (int i = 0; i < 3; i++) {
			// Area 3 is index 2 in the containers; three photos fill it.
			addPhoto(car1, () -> App.data.getCar1AreaContainers().get(2).size());
		}
		assertEquals(View.GONE, view(car1, R.id.step4_add_picture_fl).getVisibility());
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Tapping the hidden add button must open no new dialog, so the count of shown dialogs
		// stays the same.
		view(car1, R.id.step4_add_picture_fl).performClick();
		idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// discard asks, then empties that area of car 1 only
		View discard = view(reporting, R.id.reporting_steps_discard_ibtn);
		assertEquals(View.VISIBLE, discard.getVisibility());
		discard.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof TwoButtonsDialog);
		// The confirmation dialog alone removes nothing; the photos go only after its right button
		// is pressed.
		assertEquals(3, App.data.getCar1AreaContainers().get(2).size());
		confirm.findViewById(R.id.right_btn).performClick();
		idle();
		assertEquals(0, App.data.getCar1AreaContainers().get(2).size());
		// Car 2's area keeps its photo, and car 1's add dialog is hidden afterwards.
		assertEquals(1, App.data.getCar2AreaContainers().get(0).size());
		assertEquals(View.GONE, view(car1, R.id.step4_add_picture_dialog_fl).getVisibility());
	}

	/** Taps the add button of the open area, takes a photo and waits until the area holds it. */
	private void addPhoto(Fragment car, IntSupplier areaSize) throws Exception {
		// A supplier is passed so the area size is read again on each poll while waiting.
		int before = areaSize.getAsInt();
		view(car, R.id.step4_add_picture_fl).performClick();
		takePhoto();
		TestSupport.idleUntil(() -> areaSize.getAsInt() == before + 1, 5000);
	}

	/** Picks the camera in the open source dialog; the camera writes its photo and returns. */
	private void takePhoto() throws Exception {
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image_picker_camera_tv).performClick();
		idle();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The camera intent carries the output Uri; the test writes the photo there itself.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// An 80 x 60 RGB image with a filled rectangle is written as PNG to the Uri's file path,
		// then RESULT_OK is delivered for the same intent.
		BufferedImage photo = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		photo.getGraphics().fillRect(10, 10, 40, 30);
		ImageIO.write(photo, "png", new File(output.getPath()));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	private void deviceAt(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(location);
		// Idling delivers the simulated location, and runs what it triggers on the main looper,
		// before the caller checks the address or camera.
		idle();
	}

	private LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private void next() {
		view(reporting, R.id.reporting_steps_next_ll).performClick();
		idle();
	}

	private int flipperStep() {
		return ((ViewFlipper) view(reporting, R.id.reporting_steps_viewflipper)).getDisplayedChild();
	}

	/** Runs the main looper, with the delayed work of the next second. */
	private static void idle() {
		// idleFor also runs tasks posted with delays of up to one second, which plain idle() would
		// leave waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private Fragment shown() {
		// Idles first so pending fragment transactions have committed.
		idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container_fl);
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T step(int number) {
		// Step numbers run from 1 to 5; any other number falls outside the array.
		int[] ids = { R.id.reporting_fragment1, R.id.reporting_fragment2, R.id.reporting_fragment3, R.id.reporting_fragment4, R.id.reporting_fragment5 };
		return (T) reporting.getChildFragmentManager().findFragmentById(ids[number - 1]);
	}

	private Fragment car(int number) {
		// Any number other than 1 selects car 2.
		return step(4).getChildFragmentManager().findFragmentById(number == 1 ? R.id.step4_car1_fragment : R.id.step4_car2_fragment);
	}

	private static <T extends View> T view(Fragment fragment, int id) {
		return view(fragment.getView(), id);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T view(View parent, int id) {
		// Unchecked cast: a wrong type fails with ClassCastException where the caller assigns the
		// result.
		return (T) parent.findViewById(id);
	}

	private static List<String> dialogTexts(Dialog dialog) {
		List<String> texts = new ArrayList<>();
		// Collects, depth-first, the text of every TextView in the dialog's window, including
		// buttons and edit fields since they extend TextView.
		collectTexts(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View v, List<String> texts) {
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
