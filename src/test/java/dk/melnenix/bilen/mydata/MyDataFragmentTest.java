/*
 * Drives the my data screen inside the main activity against the stub server, reading every
 * setting back from App.sharePreferences. setUp starts the app, keeps the stub, and opens the
 * screen through open, which also waits when a car brand is saved. reopen goes to the menu and
 * opens the screen anew, so a test can show that a value survives a rebuild. The helpers v, click
 * and pick find views in the current fragment and run the main looper after a tap, and dialog
 * finds dialog fragments by tag.
 */
package dk.melnenix.bilen.mydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.TestSupport;
import dk.taltaren.controllers.NScreenParameters;
import stubserver.WebserviceStub;

/**
 * The my data screen in the running app against the stub server: each job, and the rules the
 * screen checks.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDataFragmentTest {

	private MainFragmentActivity activity;
	private WebserviceStub stub;
	/**
	 * Reassigned by every open, so views must be looked up again after reopen rather than kept
	 * across it.
	 */
	private MyDataFragment fragment;

	@Before
	public void setUp() {
		activity = TestSupport.startApp();
		// startApp has already started the stub, and startStub only creates one when none exists,
		// so this returns the same server, kept to read what the app posted.
		stub = TestSupport.startStub();
		open();
	}

	private void open() {
		activity.onMyData(null);
		idle();
		// Read after the looper has run, so the fragment transaction from onMyData has been
		// applied.
		fragment = (MyDataFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container_fl);
		// the models of a saved brand load in the background when the screen is built
		if (pref("MY_CAR_BRAND_ID").length() + pref("MY_CAR_BRAND_ID2").length() > 0) {
			// No condition is checked here; the looper simply runs for 800 ms while the models
			// load.
			idle(800);
		}
	}

	private void reopen() {
		// Going back to the menu removes the fragment, so open builds a new one from saved
		// preferences.
		activity.backToMenu(null);
		idle();
		open();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idle(long ms) {
		// Runs the main looper for at least ms milliseconds, since the only condition is the
		// clock. The timeout gets 5000 ms of slack so the wait ends by time rather than by
		// failing.
		long end = System.currentTimeMillis() + ms;
		TestSupport.idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T v(int id) {
		return (T) fragment.getView().findViewById(id);
	}

	private static String pref(String key) {
		// A missing key reads as "", so tests compare unset values with the empty string.
		return App.sharePreferences.getString(key, "");
	}

	private void click(int id) {
		v(id).performClick();
		idle();
	}

	private void pick(int listId, int index) {
		ListView lv = v(listId);
		// The row view comes from the adapter rather than the list's children, so any index can be
		// picked even if the list has not laid it out; the index is also passed as the id.
		lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
		idle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private DialogFragment dialog(String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void ownDetailsAreSavedAndShownAgain() {
		((EditText) v(R.id.my_data_name_et)).setText("Jens Hansen");
		((EditText) v(R.id.my_data_address_et)).setText("Vestergade 3, 8000 Aarhus");
		((EditText) v(R.id.my_data_phone_et)).setText("22334455");
		((EditText) v(R.id.email_et)).setText("jens@example.dk");
		// These are asserted straight after setText with no looper run, so the values are written
		// as the text changes.
		assertEquals("Jens Hansen", pref("MY_DATA_NAME"));
		assertEquals("22334455", pref("MY_DATA_PHONE"));

		reopen();
		// These values now come from a new fragment, filled from preferences.
		assertEquals("Jens Hansen", text(v(R.id.my_data_name_et)));
		assertEquals("Vestergade 3, 8000 Aarhus", text(v(R.id.my_data_address_et)));
		assertEquals("22334455", text(v(R.id.my_data_phone_et)));
		assertEquals("jens@example.dk", text(v(R.id.email_et)));
	}

	@Test
	public void companyPickShowsOnButtonAndIsSaved() {
		click(R.id.my_data_company_dropdown_btn);
		assertEquals(View.VISIBLE, v(R.id.companies_fl).getVisibility());
		ListView lv = v(R.id.companies_lv);
		assertEquals(App.data.getCompaniesList().size(), lv.getAdapter().getCount());
		String company = App.data.getCompaniesList().get(2);
		// The row at position 2 shows the company at index 2 of the loaded list in its title_tv.
		assertEquals(company, text(lv.getAdapter().getView(2, null, lv).findViewById(R.id.title_tv)));

		pick(R.id.companies_lv, 2);
		// Picking closes the list and puts the name on the button.
		assertEquals(View.GONE, v(R.id.companies_fl).getVisibility());
		assertEquals(company, text(v(R.id.my_data_company_dropdown_btn)));
		assertEquals(company, pref("MY_DATA_COMPANY_NAME"));
		reopen();
		assertEquals(company, text(v(R.id.my_data_company_dropdown_btn)));
	}

	@Test
	public void brandWithLogoThenModelFromServerAreSaved() {
		click(R.id.my_data_car_tbtn);
		assertEquals(View.VISIBLE, v(R.id.my_car_fl).getVisibility());
		// The car tab swaps the two panels: the car panel shows and the personal data panel hides.
		assertEquals(View.GONE, v(R.id.my_data_fl).getVisibility());
		click(R.id.my_car_brand_btn);
		assertEquals(View.VISIBLE, v(R.id.my_car_brands_fl).getVisibility());
		ListView brands = v(R.id.my_car_brands_lv);
		BrandsAdapter adapter = (BrandsAdapter) brands.getAdapter();
		// each row's logo comes from the server through Volley; its ImageLoader hands out
		// responses after a short delay on the main looper
		TestSupport.idleUntil(() -> {
			// Each pass advances the main looper's clock by 100 ms so the delayed image responses
			// get delivered. The check passes once row 1 has a NetworkImageView holding a bitmap.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return brands.getChildCount() > 1
					&& ((NetworkImageView) brands.getChildAt(1).findViewById(R.id.logo_iv)).getDrawable() instanceof BitmapDrawable;
		}, 10000);
		assertEquals(adapter.getItem(1).getName(), text(brands.getChildAt(1).findViewById(R.id.title_tv)));

		// Read before the pick, since the check that the brand id is stored has to poll
		// afterwards.
		final String brandId = adapter.getItem(1).getId();
		final String brandName = adapter.getItem(1).getName();
		pick(R.id.my_car_brands_lv, 1);
		assertEquals(View.GONE, v(R.id.my_car_brands_fl).getVisibility());
		// The brand id reaches preferences only after background work. The name and button text
		// are checked once it has arrived.
		TestSupport.idleUntil(() -> brandId.equals(pref("MY_CAR_BRAND_ID")), 10000);
		assertEquals(brandName, pref("MY_CAR_BRAND_NAME"));
		assertEquals(brandName, text(v(R.id.my_car_brand_btn)));

		click(R.id.my_car_model_picker_btn);
		assertEquals(View.VISIBLE, v(R.id.my_car_models_fl).getVisibility());
		ListView models = v(R.id.my_car_models_lv);
		// The wait needs a non-empty list whose first row carries the picked brand's id, so models
		// of any earlier brand do not count.
		TestSupport.idleUntil(() -> models.getAdapter().getCount() > 0
				&& brandId.equals(((ModelsAdapter) models.getAdapter()).getBrandId(0)), 10000);
		ModelsAdapter modelsAdapter = (ModelsAdapter) models.getAdapter();
		String model = modelsAdapter.getItem(0);
		String modelId = modelsAdapter.getModelId(0);
		pick(R.id.my_car_models_lv, 0);
		assertEquals(View.GONE, v(R.id.my_car_models_fl).getVisibility());
		assertEquals(model, text(v(R.id.my_car_model_picker_btn)));
		// The model's name and its id are stored under separate keys.
		assertEquals(model, pref("MY_CAR_MODEL_NAME"));
		assertEquals(modelId, pref("MY_CAR_MODEL_ID"));
	}

	@Test
	public void aNewBrandClearsTheModel() {
		// Seeds a saved brand and model as if picked earlier. commit writes them at once.
		App.sharePreferences.edit().putString("MY_CAR_BRAND_ID", "1").putString("MY_CAR_BRAND_NAME", "Audi")
				.putString("MY_CAR_MODEL_ID", "102").putString("MY_CAR_MODEL_NAME", "A3").commit();
		// Since a brand id is now saved, open waits 800 ms for the models.
		reopen();
		assertEquals("A3", text(v(R.id.my_car_model_picker_btn)));
		click(R.id.my_data_car_tbtn);
		click(R.id.my_car_brand_btn);
		final String brandId = ((BrandsAdapter) ((ListView) v(R.id.my_car_brands_lv)).getAdapter()).getItem(3).getId();
		pick(R.id.my_car_brands_lv, 3);
		// These are checked before waiting for the new brand id, so picking brand 3 empties the
		// model button and both model values right away.
		assertEquals("", text(v(R.id.my_car_model_picker_btn)));
		assertEquals("", pref("MY_CAR_MODEL_NAME"));
		assertEquals("", pref("MY_CAR_MODEL_ID"));
		TestSupport.idleUntil(() -> brandId.equals(pref("MY_CAR_BRAND_ID")), 10000);
	}

	@Test
	public void yearInspectionDateAndRegistrationAreSaved() {
		click(R.id.my_data_car_tbtn);
		click(R.id.my_car_year_picker_btn);
		Dialog yearDialog = dialog("yearPicker").getDialog();
		NumberPicker np = (NumberPicker) yearDialog.findViewById(R.id.number_picker);
		// The year picker spans 1950 to the current calendar year.
		assertEquals(1950, np.getMinValue());
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), np.getMaxValue());
		np.setValue(2011);
		yearDialog.findViewById(R.id.apply_button).performClick();
		idle();
		// The dialog fragment is gone once the apply tap has been handled.
		assertNull(dialog("yearPicker"));
		assertEquals("2011", pref("MY_CAR_YEAR"));
		assertEquals("2011", text(v(R.id.my_car_year_picker_btn)));

		click(R.id.my_car_inspection_date_btn);
		DatePickerDialog dateDialog = (DatePickerDialog) dialog("datePicker").getDialog();
		// DatePickerDialog months are zero-based, so month 2 is March, and the saved text holds
		// 5/3/2020 after the translated label.
		dateDialog.updateDate(2020, 2, 5);
		dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String inspected = App.data.translation.utilCarLastVehicleInspectionDate + " 5/3/2020>";
		assertEquals(inspected, pref("MY_CAR_INSPECTED"));

		((EditText) v(R.id.my_car_regnr_et)).setText("AB 12 345");
		reopen();
		assertEquals("2011", text(v(R.id.my_car_year_picker_btn)));
		// The inspection button shows the same string that was saved.
		assertEquals(inspected, text(v(R.id.my_car_inspection_date_btn)));
		assertEquals("AB 12 345", text(v(R.id.my_car_regnr_et)));
	}

	@Test
	public void extraCarIsAddedAndKeepsItsOwnData() {
		click(R.id.my_data_car_tbtn);
		// The second car block is hidden until the add link is tapped.
		assertEquals(View.GONE, v(R.id.my_data_my_car_Ll3).getVisibility());
		click(R.id.my_data_my_car_add_second_tv);
		assertEquals(View.VISIBLE, v(R.id.my_data_my_car_Ll3).getVisibility());
		// Adding the second car swaps the visibility of these two blocks.
		assertEquals(View.GONE, v(R.id.my_data_my_car_Ll2).getVisibility());

		click(R.id.my_car_brand_btn2);
		final String brandId = ((BrandsAdapter) ((ListView) v(R.id.my_car_brands_lv)).getAdapter()).getItem(0).getId();
		pick(R.id.my_car_brands_lv, 0);
		TestSupport.idleUntil(() -> brandId.equals(pref("MY_CAR_BRAND_ID2")), 10000);
		// The second car's brand goes to the keys ending in 2 and leaves the first car's brand key
		// empty.
		assertEquals("", pref("MY_CAR_BRAND_ID"));
		click(R.id.my_car_year_picker_btn2);
		Dialog yearDialog = dialog("yearPicker").getDialog();
		((NumberPicker) yearDialog.findViewById(R.id.number_picker)).setValue(1999);
		yearDialog.findViewById(R.id.apply_button).performClick();
		idle();
		((EditText) v(R.id.my_car_regnr_et2)).setText("CD 98 765");
		assertEquals("1999", pref("MY_CAR_YEAR2"));
		// The year from the second picker lands only in MY_CAR_YEAR2.
		assertEquals("", pref("MY_CAR_YEAR"));

		reopen();
		// After a rebuild the second car block is shown again, with its saved registration, year
		// and brand.
		assertEquals(View.VISIBLE, v(R.id.my_data_my_car_Ll3).getVisibility());
		assertEquals("CD 98 765", text(v(R.id.my_car_regnr_et2)));
		assertEquals("1999", text(v(R.id.my_car_year_picker_btn2)));
		assertEquals(pref("MY_CAR_BRAND_NAME2"), text(v(R.id.my_car_brand_btn2)));
	}

	@Test
	public void aSavedBrandReloadArrivingDuringACar2BrandPickKeepsThePick() {
		// A saved second car brand makes open wait for its models and lets the model button reload
		// them.
		App.sharePreferences.edit().putString("MY_CAR_BRAND_ID2", "1").putString("MY_CAR_BRAND_NAME2", "Audi").commit();
		reopen();
		click(R.id.my_data_car_tbtn);
		// the model button's reload of the saved brand is still on its way when a new brand is picked
		v(R.id.my_car_model_picker_btn2).performClick();
		// No looper run happens between these taps, so the brand list opens and the pick is made
		// while the reload is still queued.
		v(R.id.my_car_brand_btn2).performClick();
		ListView lv = v(R.id.my_car_brands_lv);
		final String brandId = ((BrandsAdapter) lv.getAdapter()).getItem(3).getId();
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		// Passes only if the late reload does not replace the brand just picked.
		TestSupport.idleUntil(() -> brandId.equals(pref("MY_CAR_BRAND_ID2")), 10000);
	}

	@Test
	public void car1ListsClosedWithBackLeaveCar2sPicksToCar2() {
		App.sharePreferences.edit().putString("MY_CAR_BRAND_ID", "1").putString("MY_CAR_BRAND_NAME", "Audi")
				.putString("MY_CAR_MODEL_ID", "102").putString("MY_CAR_MODEL_NAME", "A3")
				.putString("MY_CAR_BRAND_ID2", "1").putString("MY_CAR_BRAND_NAME2", "Audi").commit();
		reopen();
		click(R.id.my_data_car_tbtn);
		// Car 1's model list is opened and then closed with back instead of a pick.
		click(R.id.my_car_model_picker_btn);
		activity.onBackPressed();
		// Car 2's model list opens next, so this pick must be stored under car 2's keys.
		click(R.id.my_car_model_picker_btn2);
		String model = ((ModelsAdapter) ((ListView) v(R.id.my_car_models_lv)).getAdapter()).getItem(0);
		pick(R.id.my_car_models_lv, 0);
		assertEquals(model, pref("MY_CAR_MODEL_NAME2"));
		// Car 1's saved model is untouched by the pick for car 2.
		assertEquals("A3", pref("MY_CAR_MODEL_NAME"));

		// The same check for the brand list: opened for car 1, closed with back, then used for car
		// 2.
		click(R.id.my_car_brand_btn);
		activity.onBackPressed();
		click(R.id.my_car_brand_btn2);
		final String brandId = ((BrandsAdapter) ((ListView) v(R.id.my_car_brands_lv)).getAdapter()).getItem(3).getId();
		pick(R.id.my_car_brands_lv, 3);
		assertEquals("A3", pref("MY_CAR_MODEL_NAME"));
		TestSupport.idleUntil(() -> brandId.equals(pref("MY_CAR_BRAND_ID2")), 10000);
		// Car 1's brand id stays as seeded.
		assertEquals("1", pref("MY_CAR_BRAND_ID"));
	}

	@Test
	public void yearPickerStillWorksAfterRotation() {
		// The test builds its own controller so the activity can be recreated; the activity from
		// setUp is no longer used.
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		activity = controller.get();
		open();
		click(R.id.my_data_car_tbtn);
		click(R.id.my_data_my_car_add_second_tv);
		click(R.id.my_car_year_picker_btn2);
		// recreate destroys and rebuilds the activity with saved state, as on rotation. The
		// restored year dialog must still apply its value to the second car.
		activity = controller.recreate().get();
		idle();
		Dialog yearDialog = dialog("yearPicker").getDialog();
		((NumberPicker) yearDialog.findViewById(R.id.number_picker)).setValue(1999);
		yearDialog.findViewById(R.id.apply_button).performClick();
		idle();
		assertEquals("1999", pref("MY_CAR_YEAR2"));
	}

	/**
	 * Writes a black PNG of w by h pixels, creating parent folders first so ImageIO can make the
	 * file.
	 */
	private static void writeImage(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	private void assertScaledImage(int id) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageButton) v(id)).getDrawable();
		assertEquals(NScreenParameters.screenWidth, drawable.getBitmap().getWidth());
		// The bitmap must be the full screen width by 0.30555555 of it, cut to an int; for
		// example, a width of 100 gives a height of 30.
		assertEquals((int) (0.30555555F * NScreenParameters.screenWidth), drawable.getBitmap().getHeight());
	}

	/** Taps the car image and the source in the picker; returns the intent the screen started. */
	private Intent chooseSource(int imageId, int sourceId) {
		click(imageId);
		// The source picker is a dialog fragment found by this tag.
		Dialog picker = dialog("ImageSourcePickerDialog").getDialog();
		picker.findViewById(sourceId).performClick();
		idle();
		// peek leaves the started intent queued; its intent is what receiveResult must be given.
		ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
		assertNotNull(started);
		return started.intent;
	}

	@Test
	public void cameraPhotoIsScaledIntoItsButtonSavedAndTrashAsksBeforeClearing() throws Exception {
		click(R.id.my_data_car_tbtn);
		Intent camera = chooseSource(R.id.my_data_my_car_image, R.id.dialog_image_picker_camera_tv);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs. The test writes a 600 by 400 image itself at the output path the intent
		// named, then delivers RESULT_OK with no data intent.
		writeImage(new File(output.getPath()), 600, 400);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		// The saved value is the output uri as a string, not a copied path.
		assertEquals(output.toString(), pref("CAR_IMAGE_1"));
		assertScaledImage(R.id.my_data_my_car_image);

		reopen();
		// After reopen the image is loaded again from the saved uri and scaled the same way.
		assertScaledImage(R.id.my_data_my_car_image);
		assertEquals(View.VISIBLE, v(R.id.my_data_my_car_trashimage).getVisibility());
		click(R.id.my_data_my_car_trashimage);
		// left_btn keeps the photo; only right_btn in the same confirm dialog clears it.
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		idle();
		assertEquals(output.toString(), pref("CAR_IMAGE_1"));
		click(R.id.my_data_my_car_trashimage);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(App.data.translation.alertViewDeleteDamageHeader.toUpperCase(), text(ask.findViewById(R.id.title_tv)));
		ask.findViewById(R.id.right_btn).performClick();
		idle();
		assertEquals("", pref("CAR_IMAGE_1"));
		assertEquals(View.GONE, v(R.id.my_data_my_car_trashimage).getVisibility());
		// The drawables are different objects, so the button is compared to the empty car icon by
		// intrinsic width.
		assertEquals(activity.getResources().getDrawable(R.drawable.icon_my_car_empty).getIntrinsicWidth(),
				((ImageButton) v(R.id.my_data_my_car_image)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void galleryPhotoForTheSecondCarIsSaved() throws Exception {
		click(R.id.my_data_car_tbtn);
		click(R.id.my_data_my_car_add_second_tv);
		Intent pick = chooseSource(R.id.my_data_my_car_image2, R.id.dialog_image_picker_pick_tv);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(activity.getCacheDir(), "gallery/car2.png");
		writeImage(file, 800, 600);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The picked gallery image is handled in the background, so the test polls for the saved
		// uri.
		TestSupport.idleUntil(() -> pref("CAR_IMAGE_2").length() > 0, 10000);
		assertEquals(Uri.fromFile(file).toString(), pref("CAR_IMAGE_2"));
		assertScaledImage(R.id.my_data_my_car_image2);
		// The second car's photo leaves the first car's key empty.
		assertEquals("", pref("CAR_IMAGE_1"));
	}

	/** Storage where no folder can be made: the pictures folder lies under a plain file. */
	@Implements(Environment.class)
	public static class ShadowStorageWithoutFolders {
		@Implementation
		protected static File getExternalStoragePublicDirectory(String type) {
			return new File("/dev/null", type);
		}
	}

	@Test
	@Config(shadows = ShadowStorageWithoutFolders.class)
	public void cameraStartsWhenThePicturesFolderCannotBeMade() {
		click(R.id.my_data_car_tbtn);
		Intent camera = chooseSource(R.id.my_data_my_car_image, R.id.dialog_image_picker_camera_tv);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera still starts, only without an output uri.
		assertNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	/** A media store whose row for a picture has no file path: the picture is only readable as a stream. */
	public static class PathlessMediaProvider extends ContentProvider {
		/**
		 * Static so the test can set the file before Robolectric creates the provider.
		 */
		static File image;

		public boolean onCreate() { return true; }
		/**
		 * Ignores the query's arguments and returns one row with a null first column and the file
		 * name second. MatrixCursor.addRow throws unless the projection has exactly two columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { null, "car.png" });
			return cursor;
		}
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Serves the image file read-only, so the screen can only get the picture through this
			// stream.
			return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void galleryPhotoWithoutAFilePathIsCopiedAndSaved() throws Exception {
		PathlessMediaProvider.image = new File(activity.getCacheDir(), "gallery/car1.png");
		writeImage(PathlessMediaProvider.image, 800, 600);
		// Registered under the authority "media", which the content uri below names.
		Robolectric.setupContentProvider(PathlessMediaProvider.class, "media");
		click(R.id.my_data_car_tbtn);
		Intent pick = chooseSource(R.id.my_data_my_car_image, R.id.dialog_image_picker_pick_tv);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The stream copy happens in the background, so the test polls until a uri is saved.
		TestSupport.idleUntil(() -> pref("CAR_IMAGE_1").length() > 0, 10000);
		assertScaledImage(R.id.my_data_my_car_image);
	}

	private Map<String, String> lastOptIn(int before) {
		// Waits until the stub holds more opt-ins than before, then returns the newest one.
		TestSupport.idleUntil(() -> stub.optIns().size() > before, 10000);
		List<Map<String, String>> optIns = stub.optIns();
		return optIns.get(optIns.size() - 1);
	}

	@Test
	public void allowContactWithoutEmailShowsErrorAndUnchecks() {
		int before = stub.optIns().size();
		CheckBox cb = v(R.id.my_data_allow_contant_cb);
		cb.performClick();
		idle();
		// The tap first checks the box and then unchecks it because no email is entered.
		assertFalse(cb.isChecked());
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(App.data.translation.registerDamagePageSendingMailErrorMissingEmailHeader.toUpperCase(), text(error.findViewById(R.id.title_tv)));
		// nothing is posted: the box is unchecked from inside its own listener, which Android does
		// not call again
		idle(300);
		// After 300 ms of looper time, the stub's opt-in count is still what it was before the
		// tap.
		assertEquals(before, stub.optIns().size());
		assertFalse(App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false));
	}

	@Test
	public void allowContactWithEmailPostsOptInAndSavesIt() {
		((EditText) v(R.id.email_et)).setText("jens@example.dk");
		int before = stub.optIns().size();
		CheckBox cb = v(R.id.my_data_allow_contant_cb);
		cb.performClick();
		// With an email entered, the tap posts an opt-in holding the address.
		Map<String, String> optIn = lastOptIn(before);
		assertEquals("true", optIn.get("opt_in"));
		assertEquals("jens@example.dk", optIn.get("email"));
		// The box's state is saved only after the post, so the test polls for it.
		TestSupport.idleUntil(() -> App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false), 10000);
		reopen();
		assertTrue(((CheckBox) v(R.id.my_data_allow_contant_cb)).isChecked());
	}

	@Test
	public void allowPushKeepsItsState() {
		CheckBox cb = v(R.id.my_data_allow_push_cb);
		// The push box starts checked when nothing is saved.
		assertTrue(cb.isChecked());
		cb.performClick();
		idle();
		// The default is true here, so only a stored false makes the assertion pass.
		assertFalse(App.sharePreferences.getBoolean("MY_DATA_ALLOW_PUSH", true));
		reopen();
		assertFalse(((CheckBox) v(R.id.my_data_allow_push_cb)).isChecked());
	}

	private DialogFragment openWeather(String number, String postcode) {
		click(R.id.weather_tv);
		// The weather dialog fragment is tagged with its class name.
		DialogFragment weather = dialog(WeatherServiceDialogFragment.class.getName());
		View view = weather.getView();
		assertEquals(App.data.translation.weatherServiceNavigationHeader, text(view.findViewById(R.id.my_data_weather_header_tv)));
		((EditText) view.findViewById(R.id.my_data_weather_mobilefon_et)).setText(number);
		((EditText) view.findViewById(R.id.my_data_weather_postcode_et)).setText(postcode);
		return weather;
	}

	private void sendWeather(int buttonId) {
		String tag = WeatherServiceDialogFragment.class.getName();
		dialog(tag).getView().findViewById(buttonId).performClick();
		// The dialog closes once the request is done, and only then is the confirmation toast
		// checked.
		TestSupport.idleUntil(() -> dialog(tag) == null, 10000);
		assertEquals(App.data.translation.msgSentToWeatherService, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weatherWarningsSubscribeAndUnsubscribeReachTheServer() {
		int subscribed = stub.weatherSubscriptions().size();
		int stopped = stub.weatherStops().size();
		openWeather("12345678", "2100");
		sendWeather(R.id.my_data_weather_subscribe_btn);
		List<Map<String, String>> subs = stub.weatherSubscriptions();
		assertEquals(subscribed + 1, subs.size());
		assertEquals("12345678", subs.get(subs.size() - 1).get("phone"));
		assertEquals("2100", subs.get(subs.size() - 1).get("zip"));

		openWeather("87654321", "8000");
		sendWeather(R.id.my_data_weather_unsubscribe_btn);
		List<Map<String, String>> stops = stub.weatherStops();
		assertEquals(stopped + 1, stops.size());
		assertEquals("87654321", stops.get(stops.size() - 1).get("phone"));
	}

	@Test
	public void weatherNumberAndPostcodeAreChecked() {
		int subscribed = stub.weatherSubscriptions().size();
		int stopped = stub.weatherStops().size();
		// Each case is number, postcode and expected toast. A number of wrong length gets
		// enterCorrectMobileNumber, while eight characters with letters get phoneValidationError.
		// The postcode follows the same split between length and digits.
		String[][] cases = {
				{ "", "2100", App.data.translation.enterCorrectMobileNumber },
				{ "1234567", "2100", App.data.translation.enterCorrectMobileNumber },
				{ "123456789", "2100", App.data.translation.enterCorrectMobileNumber },
				{ "1234abcd", "2100", App.data.translation.phoneValidationError },
				{ "12345678", "", App.data.translation.enterCorrectZipCode },
				{ "12345678", "210", App.data.translation.enterCorrectZipCode },
				{ "12345678", "21a0", App.data.translation.zipCodeValidationError } };
		DialogFragment weather = openWeather("", "");
		// Both buttons run the same checks, so each case is tried on subscribe and on unsubscribe.
		for (int button : new int[] { R.id.my_data_weather_subscribe_btn, R.id.my_data_weather_unsubscribe_btn }) {
			for (String[] c : cases) {
				((EditText) weather.getView().findViewById(R.id.my_data_weather_mobilefon_et)).setText(c[0]);
				((EditText) weather.getView().findViewById(R.id.my_data_weather_postcode_et)).setText(c[1]);
				weather.getView().findViewById(button).performClick();
				idle();
				// The inputs form the failure message, so a failing case names itself.
				assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
			}
		}
		// Every failed check leaves the dialog open.
		assertTrue(weather.isAdded());
		idle(300);
		assertEquals(subscribed, stub.weatherSubscriptions().size());
		// After 300 ms of looper time the stub has recorded neither a subscription nor a stop.
		assertEquals(stopped, stub.weatherStops().size());
	}

	@Test
	public void aboutButtonTogglesTheAboutPageOnThisScreenOnly() {
		// The about button's parent belongs to the activity, not the fragment, so it is found from
		// activity.
		View aboutParent = activity.findViewById(R.id.about_btn_parent_ll);
		assertEquals(View.VISIBLE, aboutParent.getVisibility());
		View aboutBtn = ((ViewGroup) aboutParent).getChildAt(0);
		aboutBtn.performClick();
		assertEquals(View.VISIBLE, MainFragmentActivity.aboutWv.getVisibility());
		// The about page loads the about HTML and sets the top bar to its header; a second tap
		// restores the screen's title.
		assertEquals(App.data.aboutPageContent, shadowOf(MainFragmentActivity.aboutWv).getLastLoadData().data);
		assertEquals(App.data.aboutPageHeader, MainFragmentActivity.topBarTitleTv.getText().toString());
		aboutBtn.performClick();
		assertEquals(View.GONE, MainFragmentActivity.aboutWv.getVisibility());
		assertEquals(App.data.translation.myDataPageNavigationHeader, MainFragmentActivity.topBarTitleTv.getText().toString());

		// A third tap opens the page again, and leaving for the menu must close it and hide the
		// button's parent.
		aboutBtn.performClick();
		activity.backToMenu(null);
		idle();
		assertEquals(View.GONE, MainFragmentActivity.aboutWv.getVisibility());
		assertEquals(View.GONE, aboutParent.getVisibility());
	}
}
