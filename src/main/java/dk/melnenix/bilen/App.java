/*
 * Keeps the state every screen reads through static fields: the Data model restored from a
 * serialized file at start, the preferences, the user's location, and an image loader with a small
 * in-memory bitmap cache. onCreate must run before any other member is used, because it sets the
 * instance, the service URLs and data. loadWebserviceDataWithCountry fills data from the web
 * service, and saveDataAsync writes it to the same file that loadData reads at the next start. The
 * dialog helpers take their texts from data.translation.
 */
package dk.melnenix.bilen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import dk.melnenix.bilen.util.model.Data;
import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.base.NBaseApplication;
import dk.taltaren.map.NMyLocation;
import dk.taltaren.utils.NAndroidIntents;
import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.NWebserviceConstants;

/**
 * The application: holds the loaded data, the preferences, the user's location and the service
 * settings, and offers the helpers every screen shares.
 */
public class App extends NBaseApplication {

	private static final String TAG = App.class.getSimpleName();
	/**
	 * File name under getFilesDir(). This one String object is also the lock that saveDataAsync
	 * threads share, so two saves never write the temporary file at the same time.
	 */
	private static final String DATA_FILE = "data.ser";

	private static App instance;

	public static Data data;
	public static SharedPreferences sharePreferences;
	public static NMyLocation myLocation = new NMyLocation();

	public String WEBSERVICE_URL;
	public String WEATHERSERVICE_URL;
	public String TRANSLATION_URL;
	public String HOCKEY_API;
	public ImageLoader mVolleyImageLoader;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so that getInstance and the background thread in saveDataAsync can reach the
		// application's files.
		instance = this;
		WEBSERVICE_URL = getString(R.string.webservice_url);
		WEATHERSERVICE_URL = getString(R.string.weatherservice_url);
		TRANSLATION_URL = getString(R.string.translation_url);
		HOCKEY_API = getString(R.string.hockey_api);
		GOOGLE_ANALYTICS_API = getString(R.string.google_analytics_api);
		sharePreferences = getSharedPreferences("bilen", Context.MODE_PRIVATE);
		// Read synchronously on the main thread. data is never null after this, because loadData
		// falls back to an empty Data.
		data = loadData();

		// LruCache counts each entry as one unless sizeOf is overridden, so this holds at most 50
		// bitmaps and evicts the least recently used.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
		mVolleyImageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/** Reads the data saved by saveDataAsync, or starts empty. */
	private Data loadData() {
		File file = new File(getFilesDir(), DATA_FILE);
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					// Any failure is caught below and yields an empty Data, including a stored
					// object of another class. The finally closes the stream even when readObject
					// throws.
					return (Data) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				NLog.e(TAG + " loadData", e);
			}
		}
		return new Data();
	}

	/** Writes App.data to the app's files on a background thread. */
	public static void saveDataAsync() {
		// Captures the current reference, so a later reassignment of data does not change what
		// this save writes.
		final Data toSave = data;
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (DATA_FILE) {
					File file = new File(instance.getFilesDir(), DATA_FILE);
					// Written to a temporary file first and renamed onto data.ser only after a
					// complete write, so loadData does not meet a half-written file.
					File tmp = new File(instance.getFilesDir(), DATA_FILE + ".tmp");
					try {
						ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
						try {
							out.writeObject(toSave);
						} finally {
							out.close();
						}
						tmp.renameTo(file);
					} catch (Exception e) {
						NLog.e(TAG + " saveDataAsync", e);
					}
				}
			}
		}).start();
	}

	/**
	 * Loads every list the web service offers into App.data and saves it. Returns the first failing
	 * response code, or the last successful one.
	 */
	public static int loadWebserviceDataWithCountry() {
		Webservice ws = Webservice.getInstance();
		// The array initializer runs all ten requests in order before the loop checks any result,
		// so a failing request does not stop the later ones.
		int[] codes = { ws.getTranslation(), ws.getBrands(), ws.getCompaniesTypes(), ws.getTips(), ws.getRoadhelp(),
				ws.getContacts(), ws.getCrashTypes(), ws.getGlass(), ws.getAccidentCheckList(), ws.getContent() };
		int result = 0;
		for (int code : codes) {
			result = code;
			// For example, if the third code fails the check, that code is returned. If all ten
			// pass, the tenth is returned. The save below runs in both cases.
			if (!NWebserviceConstants.isApiSuccess(code)) {
				break;
			}
		}
		saveDataAsync();
		return result;
	}

	/** Regular ('r') or medium ('m') system typeface on each given text view; nulls are skipped. */
	public static void setFont(char type, View... views) {
		// Any char other than 'm' gives the regular face. Buttons are TextViews and so get it too,
		// while nulls and other views fail instanceof.
		Typeface typeface = Typeface.create(type == 'm' ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL);
		for (View view : views) {
			if (view instanceof TextView) {
				((TextView) view).setTypeface(typeface);
			}
		}
	}

	/** Asks before opening the dialer with the number. */
	public static void callNumber(final Activity mActivity, final String number) {
		new AlertDialog.Builder(mActivity)
				.setTitle(data.translation.callDialogTitle)
				.setMessage(data.translation.callDialogMessage + number)
				.setNegativeButton(data.translation.utilCancel, null)
				.setPositiveButton(data.translation.utilOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button dials. Cancel's null listener just dismisses the
						// dialog.
						NAndroidIntents.dialNumber(mActivity, number);
					}
				}).show();
	}

	/** Offers the location settings when GPS is off. */
	public void detectGPSDisabledAndWarn(final Activity mActivity) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked. While it is on, no dialog appears.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			new AlertDialog.Builder(mActivity)
					.setMessage(data.translation.gpsOffWarning)
					.setNegativeButton(data.translation.utilCancel, null)
					.setPositiveButton(data.translation.gpsGotoSettings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).show();
		}
	}

	/** A plain message with an OK button. */
	public void showGenericAlert(Activity mActivity, String message) {
		new AlertDialog.Builder(mActivity).setMessage(message).setPositiveButton(data.translation.utilOk, null).show();
	}
}
