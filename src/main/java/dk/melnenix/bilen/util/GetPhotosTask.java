package dk.melnenix.bilen.util;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * Downloads an image from Google Photos into a local file in the background.
 */
public class GetPhotosTask extends AsyncTask<Void, Void, File> {

	public interface PhotosListener {
		public void didDownloadBitmap(String path);

		public void didFail();
	}

	private Activity activity;
	private Uri uri;
	private PhotosListener listener;

	public GetPhotosTask(Activity activity, Uri uri, PhotosListener listener) {
		this.activity = activity;
		this.uri = uri;
		this.listener = listener;
	}

	@Override
	protected File doInBackground(Void... params) {
		return ImageController.downloadBitmapFile(uri, activity);
	}

	/**
	 * An empty file means nothing could be read.
	 */
	@Override
	protected void onPostExecute(File file) {
		if (file.length() > 0) {
			listener.didDownloadBitmap(file.getPath());
		} else {
			listener.didFail();
		}
	}
}
