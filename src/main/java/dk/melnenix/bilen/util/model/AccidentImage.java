/*
 * Holds one damage or surroundings photo: its file paths, id, area index and counterpart flag, and
 * turns the file into display and upload forms. prepareImage decodes the file at fullPath on a
 * background thread, scales it to 640 px wide, rotates it by the angle Rotator gives for the uri,
 * and stores the result in prescaledBitmap. It then posts the listener callback to the main
 * thread. The thumbnail, mini-thumbnail and base64 getters all read that stored bitmap, so they
 * return null and log an error until prepareImage has completed. The uri, listener and bitmap are
 * transient, so a deserialized copy keeps its paths and id but has none of them.
 */
package dk.melnenix.bilen.util.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import dk.melnenix.bilen.util.Rotator;
import dk.taltaren.utils.NLog;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class AccidentImage implements Serializable {

	/** Metadata **/
	private  String								TAG	= AccidentImage.class.getName();
	/**
	 * Called on the main thread once prepareImage has stored the scaled bitmap; when null, the
	 * bitmap is still stored but nobody is told.
	 */
	private transient OnAccidentImageReady    onAccidentImageReady;
	private transient Uri                     uri;
	private String                            path;
	private String                            fullPath;
	private Long                              id;
	private BitmapFactory.Options             bmOptions;
	private int                               areaIndex;
	private boolean							  isCounterpart;
	/**
	 * Written only by the prepareImage worker thread and read by the getters, so it stays null
	 * until that thread has finished.
	 */
	private transient Bitmap prescaledBitmap;


	public interface OnAccidentImageReady {
		public abstract void onAccidentImageReady(AccidentImage accidentImage);
	}

	public Rect		padding;
	
	/**
	 * Leaves isCounterpart at its default of false; use the six-argument constructor to mark the
	 * image as belonging to a counterpart.
	 */
	public AccidentImage(Uri uri, String path, String fullPath, Long id, int areaIndex) {
		this.uri = uri;
		setPath(path);
		setFullPath(fullPath);
		setId(id);
		setAreaIndex(areaIndex);
	}

	public AccidentImage(Uri uri, String path, String fullPath, Long id, int areaIndex, boolean isCounterpart) {
		this.uri = uri;
		setPath(path);
		setFullPath(fullPath);
		setId(id);
		setAreaIndex(areaIndex);
		setCounterpart(isCounterpart);
	}

	public OnAccidentImageReady getOnAccidentImageReady() {
		return onAccidentImageReady;
	}

	public void setOnAccidentImageReady(OnAccidentImageReady onAccidentImageReady) {
		this.onAccidentImageReady = onAccidentImageReady;
	}

	public void setCounterpart(boolean isCounterpart){
		this.isCounterpart = isCounterpart;
	}

	/**
	 * Get path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Get fullPath
	 */
	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Get id
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Scale and rotate the image in the background, then notify the listener on the main thread
	 */

	public void prepareImage(final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Decodes the full-resolution file; if decoding yields null, the next line
					// throws, the catch below logs it and the listener is never called.
					Bitmap bm = getBitmapFromUri();
					// Height over width keeps the aspect ratio, e.g. a 4000x3000 photo gives 0.75
					// and is scaled to 640x480; the int cast truncates any fraction.
					float image_ratio = (float) bm.getHeight() / (float) bm.getWidth();
					float rotation= Rotator.rotationForImage(activity,uri);
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, 640, (int) (640 * image_ratio), true);
					Matrix rotationMatrix = new Matrix();
					// Rotation is applied after scaling, so a 90 degree turn of a 640x480 image
					// yields 480x640 and the stored width is not always 640.
					rotationMatrix.preRotate(rotation);
					prescaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotationMatrix, true);

					// A handler on the main looper lets the listener update views, which it could
					// not do from this worker thread.
					Handler mainHandler = new Handler(Looper.getMainLooper());
					Runnable myRunnable = new Runnable() {

						@Override
						public void run() {
							if (onAccidentImageReady != null) {
								onAccidentImageReady.onAccidentImageReady(AccidentImage.this);
							}
						}
					};
					mainHandler.post(myRunnable);
				} catch (Exception ex) {
					NLog.e(ex);
				}
			}
		}).start();

	}

	public Bitmap getThumbnalFromURI(Activity activity) {

		Bitmap value = null;
		// Returns the stored bitmap object itself, so every caller shares the same instance.
		if(prescaledBitmap == null){
			NLog.e(TAG,"Image is not prescaled, call prepareImage first");
		} else {
			value = prescaledBitmap;
		}
		return value;

	}

	public Bitmap getBitmapFromUri() {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inJustDecodeBounds = true;
			options2.inJustDecodeBounds = false;
			options2.inPurgeable = true;

			Rect empty = new Rect(-1, -1, -1, -1);
			// BitmapFactory returns null when the file is missing or cannot be decoded, and that
			// null is passed on to the caller.
			bitmap = BitmapFactory.decodeFile(fullPath, options2);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Get base64 JPEG of the prescaled image
	 */
	public String getResizedBase64JPEGFromURI(Activity activity) {
		String value = null;
		if(prescaledBitmap == null){
			NLog.e(TAG,"Image is not prescaled, call prepareImage first");
		} else {
			// Compresses the prescaled bitmap as JPEG at quality 70 out of 100.
			value = codec(prescaledBitmap, Bitmap.CompressFormat.JPEG, 70);
		}
		return value;
	}

	private static String codec(Bitmap src, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(format, quality, os);
		// Base64.DEFAULT inserts line breaks into the encoded text, so receivers must tolerate
		// newlines.
		return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
	}

	public Bitmap getMiniThumbnalFromURI(Activity activity) {
		Bitmap resized = null;
		if(prescaledBitmap == null){
			NLog.e(TAG,"Image is not prescaled, call prepareImage first");
		} else {
			Bitmap bitmap = prescaledBitmap;
			float image_ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
			// Scales to 64 px wide with the same ratio, e.g. 640x480 becomes 64x48 and a rotated
			// 480x640 becomes 64x85 after truncating 85.33.
			resized = Bitmap.createScaledBitmap(bitmap, 64, (int) (64 * image_ratio), true);
		}

		return resized;
	}

	public int getAreaIndex() {
		return areaIndex;
	}

	public void setAreaIndex(int areaIndex) {
		this.areaIndex = areaIndex;
	}

	public boolean getCounterpart() {
		return this.isCounterpart;
	}
}
