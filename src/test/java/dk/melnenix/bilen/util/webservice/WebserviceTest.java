/*
 * Robolectric tests of the web-service layer against a local stub server. Startup must fill
 * App.data from the served lists and translation. The async tasks report through Outcome, which
 * each test reads only after await. A report with counterpart, witness and photo is checked field
 * by field as the stub received it. Further tests cover the error codes 997 and 998, the kept data
 * after a failure, and saved data surviving a restart.
 */
package dk.melnenix.bilen.util.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.TestSupport;
import dk.melnenix.bilen.util.model.AccidentImage;
import dk.melnenix.bilen.util.model.Model;
import dk.melnenix.bilen.util.model.Person;
import dk.melnenix.bilen.util.tasks.LoadBrandsAsync;
import dk.melnenix.bilen.util.tasks.LoadCrashTypesListAsync;
import dk.melnenix.bilen.util.tasks.LoadModelsAsync;
import dk.melnenix.bilen.util.tasks.PostReportAsync;
import dk.taltaren.tasks.NAsyncWithAuthendication.NAsyncWithAuthendicationListener;
import stubserver.WebserviceStub;

@RunWith(RobolectricTestRunner.class)
public class WebserviceTest {

	/** Records which callback a task called, with its code. */
	static class Outcome implements NAsyncWithAuthendicationListener {
		String callback;
		int code;
		boolean always;

		public void onSuccess(int code) { set("onSuccess", code); }
		public void onUnAutherized(int code) { set("onUnAutherized", code); }
		public void onError(int code) { set("onError", code); }
		public void onConnectionError(int code) { set("onConnectionError", code); }
		public void onAlways() { always = true; }

		private void set(String callback, int code) {
			this.callback = callback;
			this.code = code;
		}

		/**
		 * Idles for up to 30000 ms until onAlways has run; callers read callback and code only
		 * after this returns.
		 */
		Outcome await() {
			TestSupport.idleUntil(() -> always, 30000);
			return this;
		}
	}

	@Test
	public void startUpLoadFillsDataAndTheServedTranslationShows() {
		MainFragmentActivity activity = TestSupport.startApp();

		assertEquals(6, App.data.getBrandsList().size());
		// Brands are looked up by string id ("6"), while companies are read by list position.
		assertEquals("Škoda", App.data.getBrandsList().get("6").getName());
		// The logo URL is absolute and points at the stub; the port differs from run to run, hence
		// \d+.
		assertTrue(App.data.getBrandsList().get("1").getLogoURL().matches("http://127\\.0\\.0\\.1:\\d+/img/brand_1\\.png"));
		assertEquals("Nordby Forsikring", App.data.getCompaniesList().get(0));
		// companiesMap turns a company name into its id; the report test relies on "Codan"
		// becoming "3".
		assertEquals("3", App.data.companiesMap.get("Codan"));
		assertEquals("Vinterkørsel", App.data.getTipsCategoriesList().get(0).title);
		assertEquals(2, App.data.getTipsCategoriesList().get(0).getTipsList().get(0).htmlList.size());
		assertEquals("Starthjælp", App.data.getRoadHelpList().get(0).getTitle());
		assertEquals("112", App.data.getPhoneCategoriesList().get(1).getPhonenumbersList().get(0).getNumber());
		assertEquals("Parkeringsskade", App.data.getCrashTypesList().get(2).getName());
		assertEquals("70203040", App.data.getGlassList().get(0).getPhone_number());
		assertEquals("Sikr ulykkesstedet", App.data.getAccidentHelpList().get(0).getTitle());
		assertEquals("OM APP'EN", App.data.aboutPageHeader);
		assertTrue(App.data.aboutPageContent.contains("Om Bilen"));
		assertEquals("DIN BIL", App.data.myAutoHeader);
		assertEquals("FORDELSVÆRKSTEDER", App.data.repairShopsHeader);
		assertTrue(App.data.glassAdvantagesContent.contains("stenslag"));
		assertTrue(App.data.glassMelnenixCustomer.contains("gratis"));
		assertFalse(App.data.isTranslationOutdated());

		// The served translation segment renames the emergency room button on the menu.
		assertEquals("NÆRMESTE SKADESTUE", App.data.translation.menuPageFindEmergencyRoom);
		assertEquals("NÆRMESTE SKADESTUE", ((Button) activity.findViewById(R.id.menu_findemergency_btn)).getText().toString());

		// Screens that load on opening
		assertEquals(200, Webservice.getInstance().getEmergencyRooms());
		assertEquals("København Ø", App.data.getEmergencyRoomList().get(0).getCity());
		assertEquals(200, Webservice.getInstance().getRepairShops());
		// The double is compared within 1e-6.
		assertEquals(55.6571, App.data.getRepairShopsList().get(0).getLatitude(), 1e-6);
	}

	@Test
	public void modelsLoadForOneBrand() {
		TestSupport.startApp();
		// The saved brand id is the same brand the task loads; under this setup the last assertion
		// expects the chosen list to equal the full list.
		App.sharePreferences.edit().putString("MY_CAR_BRAND_ID", "2").commit();

		Outcome outcome = new Outcome();
		new LoadModelsAsync("2", outcome).execute();
		assertEquals("onSuccess", outcome.await().callback);

		List<String> names = new ArrayList<String>();
		for (Model model : App.data.getModelsList()) {
			// Each loaded model belongs to brand 2, and they come in the stub's order: Fiesta
			// first, with id "201".
			assertEquals("2", model.getBrandId());
			names.add(model.getName());
		}
		assertEquals(List.of("Fiesta", "Focus", "Mondeo", "Kuga"), names);
		assertEquals("201", App.data.getModelsList().get(0).getId());
		assertEquals(App.data.getModelsList(), App.data.getChosenModelsList());
	}

	@Test
	public void reportWithCounterpartWitnessAndPhotoReachesTheServer() throws Exception {
		MainFragmentActivity activity = TestSupport.startApp();
		WebserviceStub stub = TestSupport.startStub();
		// The report task reads these preferences. The company is stored by name ("Codan") and
		// must reach the server as its id "3".
		App.sharePreferences.edit().putString("MY_DATA_NAME", "Jens Hansen").putString("MY_DATA_EMAIL", "jens@example.dk")
				.putString("MY_DATA_COMPANY_ID", "Codan").putString("STEP1_ADDRESS", "Vesterbrogade 1, 1620 København V")
				.putString("CRASH_TYPE_ID", "3").putString("MY_CAR_REGNR", "AB12345").putString("MY_CAR_MODEL_ID", "503").commit();

		Person counterpart = new Person("Mette Jensen", 1);
		counterpart.setRegNumber("CD67890");
		counterpart.setInsuranceCompany("Tryg");
		// Tryg's id comes from the loaded map and is checked as "5" below.
		counterpart.setInsuranceCompanyId(App.data.companiesMap.get("Tryg"));
		App.data.getCounterpartyList().add(counterpart);
		// The empty form the screen keeps at the end of the list is not posted.
		App.data.getCounterpartyList().add(new Person("", 1));
		Person witness = new Person("Ole Vidne", 2);
		witness.setPhoneNumber("22334455");
		App.data.getWitnessesList().add(witness);

		File photo = new File(activity.getCacheDir(), "damage.jpg");
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		// A filled 800x600 bitmap gives the JPEG real content to resize and encode.
		bitmap.eraseColor(0xFFAA3322);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		final AccidentImage image = new AccidentImage(Uri.fromFile(photo), photo.getPath(), photo.getAbsolutePath(), 1L, 3);
		// A one-element array lets the lambda set a flag that the enclosing method can read.
		final boolean[] ready = { false };
		image.setOnAccidentImageReady(img -> ready[0] = true);
		// prepareImage finishes later; the image is attached only after its ready callback has
		// run.
		image.prepareImage(activity);
		TestSupport.idleUntil(() -> ready[0], 30000);
		ArrayList<AccidentImage> area = new ArrayList<AccidentImage>();
		area.add(image);
		// Area 3 is both the constructor argument and the container key, and the stub records
		// position "3".
		App.data.getCar1AreaContainers().put(3, area);

		final List<Integer> progress = new ArrayList<Integer>();
		Outcome outcome = new Outcome();
		// Each progress value goes into the list, and the last one must be at least 90.
		new PostReportAsync(activity, 1, true, p -> progress.add(p), outcome).execute();
		assertEquals("onSuccess", outcome.await().callback);

		// The empty form at the end is dropped from the list on posting, and index 1 is missing
		// from the post.
		assertEquals(1, App.data.getCounterpartyList().size());
		List<Map<String, String>> reports = stub.reports();
		// The newest report on the stub is taken, and images are matched by its id, because the
		// stub may hold posts from earlier tests.
		Map<String, String> report = reports.get(reports.size() - 1);
		assertEquals("3", report.get("Report[crash_type_id]"));
		assertEquals("Vesterbrogade 1, 1620 København V", report.get("Location[address]"));
		assertEquals("Jens Hansen", report.get("Client[name]"));
		assertEquals("3", report.get("Client[insurance_company_id]"));
		assertEquals("503", report.get("ClientCar[car_model_id]"));
		assertEquals("Mette Jensen", report.get("CounterPart[0][name]"));
		assertEquals("CD67890", report.get("CounterPart[0][registration_nr]"));
		assertEquals("5", report.get("CounterPart[0][insurance_company_id]"));
		assertFalse(report.containsKey("CounterPart[1][name]"));
		assertEquals("Ole Vidne", report.get("Witness[0][name]"));
		assertEquals("22334455", report.get("Witness[0][phone_number]"));

		List<WebserviceStub.Image> images = new ArrayList<WebserviceStub.Image>();
		for (WebserviceStub.Image posted : stub.images()) {
			if (posted.reportId.equals(report.get("id"))) images.add(posted);
		}
		assertEquals(1, images.size());
		assertEquals("3", images.get(0).position);
		// The image from the car-1 container is posted with isCounterpart "0".
		assertEquals("0", images.get(0).isCounterpart);
		// The posted bytes must equal the app's resized JPEG, not the 800x600 file. The MIME
		// decoder also accepts line breaks in the Base64.
		assertArrayEquals(java.util.Base64.getMimeDecoder().decode(image.getResizedBase64JPEGFromURI(activity)), images.get(0).bytes);
		assertTrue(progress.size() > 0 && progress.get(progress.size() - 1) >= 90);

		// The personal details of the report stay out of the device log.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			for (String personal : List.of("Jens Hansen", "jens@example.dk", "Vesterbrogade 1", "Mette Jensen", "CD67890", "Ole Vidne", "22334455")) {
				// item.msg serves as the failure message, and String.valueOf turns a null message
				// into "null" instead of throwing.
				assertFalse(item.msg, String.valueOf(item.msg).contains(personal));
			}
		}
	}

	@Test
	public void weatherNumberThatNoAddressCanHoldGivesAnErrorCode() {
		TestSupport.startApp();
		// The call runs synchronously, and this argument with a space yields 997.
		assertEquals(997, Webservice.getInstance().getWeatherService("2233 4455", "8000", true));
	}

	@Test
	public void refusedConnectionGives997AndMalformedBodyGives998() throws Exception {
		TestSupport.startApp();
		int closedPort;
		// Port 0 gets a free port; once the socket closes nothing listens there, so the connection
		// is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		App.getInstance().WEBSERVICE_URL = "http://127.0.0.1:" + closedPort + "/api/";
		Outcome refused = new Outcome();
		new LoadBrandsAsync(refused).execute();
		refused.await();
		assertEquals("onConnectionError", refused.callback);
		assertEquals(997, refused.code);
		// A failed load keeps the six brands already loaded.
		assertEquals(6, App.data.getBrandsList().size());

		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets 200 with an HTML body: the connection works but the body cannot be
		// parsed, giving onError with 998.
		html.createContext("/", ex -> {
			byte[] body = "<html><body>Vedligeholdelse</body></html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		html.start();
		try {
			App.getInstance().WEBSERVICE_URL = "http://127.0.0.1:" + html.getAddress().getPort() + "/api/";
			Outcome malformed = new Outcome();
			new LoadCrashTypesListAsync(malformed).execute();
			malformed.await();
			assertEquals("onError", malformed.callback);
			assertEquals(998, malformed.code);
			assertEquals(6, App.data.getCrashTypesList().size());
		} finally {
			// stop(0) in finally closes the server even when an assertion fails.
			html.stop(0);
		}
	}

	@Test
	public void savedDataComesBackAfterARestart() throws Exception {
		MainFragmentActivity activity = TestSupport.startApp();
		File saved = new File(activity.getFilesDir(), "data.ser");
		TestSupport.idleUntil(saved::exists, 30000);
		// The file written at startup is deleted, so the next wait sees only the file written by
		// saveDataAsync.
		assertTrue(saved.delete());

		App.data.getCounterpartyList().add(new Person("Mette Jensen", 1));
		App.data.getSurroundingsImages().add(new AccidentImage(Uri.parse("file:///sdcard/a.jpg"), "a.jpg", "/sdcard/a.jpg", 7L, 0));
		App.saveDataAsync();
		TestSupport.idleUntil(saved::exists, 30000);

		Object before = App.data;
		// Running onCreate again acts as a restart. The counterparty and image can only come back
		// from the saved file, since no server serves them.
		App.getInstance().onCreate();
		assertNotSame(before, App.data);
		assertEquals(6, App.data.getBrandsList().size());
		assertEquals("3", App.data.companiesMap.get("Codan"));
		assertEquals("NÆRMESTE SKADESTUE", App.data.translation.menuPageFindEmergencyRoom);
		assertEquals("OM APP'EN", App.data.aboutPageHeader);
		assertEquals("Mette Jensen", App.data.getCounterpartyList().get(0).getName());
		assertEquals("/sdcard/a.jpg", App.data.getSurroundingsImages().get(0).getFullPath());
		// The path comes back, but no file exists there, so there is no thumbnail.
		assertNull(App.data.getSurroundingsImages().get(0).getThumbnalFromURI(activity));
	}
}
