package dk.melnenix.bilen.util;

import android.app.Activity;
import android.net.Uri;

import dk.taltaren.utils.NLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Brings images that live behind a content provider into a local file, which the rest of the app
 * reads by path.
 */
public class ImageController {

	private final static String TAG = ImageController.class.getSimpleName();

	/**
	 * Copies the bytes behind the URI into a new file in the app's cache folder. On failure the
	 * file is left empty or cut short, so the image cannot be decoded from it.
	 *
	 * @return the local file
	 */
	public static File downloadBitmapFile(Uri uri, Activity activity) {
		// The name comes from the current time, and the .jpg suffix is used whatever the source
		// format is.
		File file = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// read returns -1 at the end of the stream; each time, only the bytes actually
				// read are written.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			// Any failure is logged with the URI and swallowed. If opening failed, the file was
			// never created and its length reads 0.
			NLog.e(TAG + " downloadBitmapFile " + uri, e);
		}
		return file;
	}
}
