package dk.melnenix.bilen.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import dk.taltaren.utils.NLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers for taking or choosing an image and resolving the result to a URI or file.
 */
public class CamUtils {

	public final static String TAG = CamUtils.class.getSimpleName();

	/**
	 * The URI of the last taken image
	 */
	public static Uri latestFilePathUri = null;

	/**
	 * Listener callback for when a new image is ready
	 */
	public interface OnImageUriReadyListener {

		/**
		 * Called once a image has been selected and is ready
		 *
		 * @param intent
		 *            may be null
		 * @param result
		 *            URI of the selected image
		 */
		public void onImageUriReady(Intent intent, Uri result);

	}

	/**
	 * 
	 * Listener callback for when a new image is ready
	 * 
	 */
	public interface OnImagePathReadyListener {

		/**
		 * Called once a image has been selected and is ready
		 *
		 * @param result
		 *            File image that is ready
		 */
		public void onImagePathReady(File result);

	}

	public final static int MEDIA_TYPE_IMAGE = 1;
	public final static int MEDIA_TYPE_VIDEO = 2;

	public final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public final static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	public final static int CHOOSE_FROM_ALBUM = 300;
	public final static int CROP_IMAGE = 400;
	public final static int CHOOSE_FILE = 500;

	public final static int SCALE_800 = 800;
	public final static int SCALE_1600 = 1600;
	public final static int SCALE_3200 = 3200;

	public static OnImageUriReadyListener onImageUriReadyListener = null;

	/**
	 * Create a file Uri for intent that imagecapture and video capture.
	 */

	private static Uri getOutputMediaFileUri(int type) {
		// Null when getOutputMediaFile has no file to give; the camera then returns its picture
		// in the result intent.
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * Create a File for saving an image or video
	 */
	private static File getOutputMediaFile(int type) {
		// Returns null when the folder cannot be made or the type is neither image nor video.
		File mediaFile = null;
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bilen");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				NLog.d(TAG, "failed to create directory");

				return mediaFile;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The name is unique only to the second; two captures in the same second get the same file
		// name.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/*
	 * 
	 * PUBLIC INTENTS METHODS
	 */

	/**
	 * Start camera intent for image
	 * 
	 * Get the intent used in startActivityForResult()
	 * CamUtils.handleCaptureImageActivityResult() must be called from
	 * onActivityResult() using the return result of this method as the intent
	 * parameter
	 * 
	 * @return the camera intent
	 */
	public static Intent startCameraIntent() {
		// create Intent to take a picture and return control to the calling
		// application
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The target file is kept in latestFilePathUri because a capture result may carry no data
		// URI.
		NLog.e(TAG, "start camera intent is called!");

		Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file
																// to save the
																// image
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file
															// name

		latestFilePathUri = fileUri;

		return intent;
	}

	/**
	 * Start intent for getting an image from the filesystem
	 * 
	 * Get the intent used in startActivityForResult()
	 * CamUtils.handleCaptureImageActivityResult() must be called from
	 * onActivityResult() using the return result of this method as the intent
	 * parameter
	 * 
	 * @return the album intent
	 */
	public static Intent startAlbumIntent() {
		Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getIntent.setType("*/*");

		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("*/*");

		// Offers the content picker, with the gallery pick offered as an extra choice.
		Intent chooserIntent = Intent.createChooser(getIntent, "_Choose a file");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });

		return chooserIntent;
	}

	/**
	 * Call this from onActivityResult of the calling Activity/Fragment to get
	 * the image
	 * 
	 * If you want the selected image immediately set the OnImageUriReadyListener
	 * 
	 * @param intent
	 *            the Intent returned from result
	 * @param activity
	 *            the calling activity in case we need a cursor to obtain the
	 *            selected image URL
	 */
	public static void handleCaptureImageActivityResult(final Intent intent, final Activity activity) {

		// No result intent: falls back to the last camera target, which stays set after this call.
		if (intent == null) {
			if (latestFilePathUri != null) {
				try {
					NLog.w("", "Result-4: " + latestFilePathUri);
					resultUri = latestFilePathUri;
					callListener(intent, resultUri);
					return;
				} catch (Exception e) {
					NLog.e(e);
				}
			}
		} else if (intent.getData() == null) {
			// An intent without data also falls back to the camera target, but clears it
			// afterwards.
			if (latestFilePathUri != null) {
				try {
					NLog.w("", "Result-82: " + latestFilePathUri);
					resultUri = latestFilePathUri;
					latestFilePathUri = null;
					callListener(intent, resultUri);
					return;
				} catch (Exception e) {
					NLog.e(e);
				}
			}
		} else {
			try {
				Uri selectedImage = intent.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME };

				Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);

				if (selectedImage.toString().startsWith("content://com.android")) {
					selectedImage = Uri.parse(selectedImage.toString().replace("com.android", "com.google.android"));
				}
				NLog.e("selectedImage", selectedImage.toString());

				if (cursor != null) {

					// An empty cursor gives no file path, and the picked URI is passed on below.
					boolean hasRow = cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

					// These URIs are passed on as they are, on the UI thread, instead of being
					// read from the cursor.
					if (selectedImage.toString().startsWith("content://com.google.android")) {

						final Uri uriUrl = selectedImage;
						cursor.close();

						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											NLog.w(TAG, "Result-1: " + uriUrl.toString());
											resultUri = uriUrl;
											callListener(intent, resultUri);
										}

									});
								} catch (Exception e) {
									NLog.e(e);
								}
							}
						});
						thread.start();
					} else {
						try {
							// Otherwise the file path from the DATA column becomes the result, or the
							// picked URI itself when the row or its path is missing.
							String filePath = hasRow ? cursor.getString(columnIndex) : null;
							NLog.w(TAG, "Result-2: " + filePath);
							resultUri = filePath != null ? Uri.parse(filePath) : selectedImage;
							callListener(intent, resultUri);
						} catch (Exception e) {
							NLog.e(e);
						} finally {
							cursor.close();
						}
					}
				} else if (selectedImage.toString().length() > 0) {

					final Uri uriUrl = selectedImage;

					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										NLog.w(TAG, "Result-1: " + uriUrl.toString());
										resultUri = uriUrl;
										callListener(intent, resultUri);
									}

								});
							} catch (Exception e) {
								NLog.e(e);
							}
						}
					});
					thread.start();
				}
			} catch (Exception e) {
				NLog.e(e);
			}
		}

	}

	/**
	 * Last resolved result, shared by every branch before the listener is called.
	 */
	static Uri resultUri;

	/**
	 * Gets image from either gallery or camera.
	 * 
	 * @param uri
	 * @param activity
	 */
	public static void loadImage(Uri uri, final Activity activity, final OnImagePathReadyListener listener) {

		// A null URI does nothing, and the listener is never called.
		if (uri != null) {
			String path = uri.getPath();

			NLog.d("", "Loading: " + path);

			// Photos, Drive and other content sources are fetched in a task, and the listener is called when it
			// finishes; the other branches call it straight away.
			if (FileUtils.isGooglePhotosUri(uri)) {

				NLog.d("", "AUTH googlePhotoUri: ");

				new GetPhotosTask(activity, uri, new GetPhotosTask.PhotosListener() {

					@Override
					public void didDownloadBitmap(String path) {

						NLog.d("", "didDownloadBitmap: " + path);

						if (listener != null) {
							listener.onImagePathReady(new File(path));
						}
					}

					@Override
					public void didFail() {
						NLog.d("", "failed ");
					}
				}).execute();

			} else if (FileUtils.isGoogleDocumentsUri(uri)) {

				NLog.d(TAG, "ATUH: googleDocument: " + uri);

				// document ids look like "<type>:<id>"
				String id = uri.getLastPathSegment().split(":")[1];
				boolean isVideo = uri.getLastPathSegment().split(":")[0].contains("video");

				if (isVideo)
					NLog.i(TAG, "this is a video!!!!");

				final String[] imageColumns = { MediaStore.Images.Media.DATA };
				final String[] videoColumns = { MediaStore.Video.Media.DATA };
				final String imageOrderBy = null;

				String state = Environment.getExternalStorageState();

				Uri baseUri;

				// Uses the internal store when external storage is not mounted.
				if (!isVideo) {
					if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
						baseUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
					} else {
						baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					}
				} else {
					if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
						baseUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
					} else {
						baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					}
				}

				// If no row matches, the listener receives a File named "path".
				String path2 = "path";

				Cursor imageCursor;

				if (!isVideo)
					imageCursor = activity.managedQuery(baseUri, imageColumns, MediaStore.Images.Media._ID + "=?", new String[] { id }, imageOrderBy);
				else
					imageCursor = activity.managedQuery(baseUri, videoColumns, MediaStore.Video.Media._ID + "=?", new String[] { id }, imageOrderBy);

				if (imageCursor.moveToFirst()) {
					if (!isVideo)
						path2 = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					else
						path2 = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Video.Media.DATA));
				}

				Log.i("path", path2);

				if (listener != null) {
					listener.onImagePathReady(new File(path2));
				}

			} else if (FileUtils.isGoogleMediaUri(uri)) {

				Log.i(TAG, "AUTH: Google Media: " + uri.toString());

				if (listener != null) {
					listener.onImagePathReady(ImageController.downloadBitmapFile(uri, activity));
				}

			} else if (FileUtils.isGoogleDrive(uri) || "content".equals(uri.getScheme())) {
				// Drive files, and any other content URI with no file path of its own, are copied to a
				// local file.

				Log.i(TAG, "AUTH: Google drive: " + uri.toString());

				new GetGoogleDriveFileTask(activity, uri, new GetGoogleDriveFileTask.TaskListener() {

					@Override
					public void didSucceed(String newPath) {

						Log.i(TAG, "new and awesome path that can be loaded: " + newPath);

						if (listener != null) {
							listener.onImagePathReady(new File(newPath));
						}
					}

					@Override
					public void didFail() {

					}
				}).execute();
			} else {
				// Any other URI is used as a plain file path.
				NLog.d("", "NO AUTH: " + path);

				if (listener != null) {
					listener.onImagePathReady(new File(path));
				}
			}
		}
	}

	/**
	 * Only one listener is held; with none set the result is dropped.
	 */
	private static void callListener(Intent intent, Uri uri) {

		NLog.e(TAG, "callListener being called");

		if (onImageUriReadyListener != null) {
			onImageUriReadyListener.onImageUriReady(intent, uri);
		}
	}

}
