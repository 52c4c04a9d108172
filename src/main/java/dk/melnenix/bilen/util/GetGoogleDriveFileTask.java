package dk.melnenix.bilen.util;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * Copies a Google Drive file behind a content URI into a local file in the background.
 */
public class GetGoogleDriveFileTask extends AsyncTask<Void, Void, File> {

	public interface TaskListener {
		public void didSucceed(String newPath);

		public void didFail();
	}

	private Activity activity;
	private Uri uri;
	private TaskListener listener;

	public GetGoogleDriveFileTask(Activity activity, Uri uri, TaskListener listener) {
		this.activity = activity;
		this.uri = uri;
		this.listener = listener;
	}

	@Override
	protected File doInBackground(Void... params) {
		// Runs off the UI thread. The copy never returns null; a failed copy gives an empty file.
		return ImageController.downloadBitmapFile(uri, activity);
	}

	/**
	 * An empty file means nothing could be copied.
	 */
	@Override
	protected void onPostExecute(File file) {
		// Runs on the UI thread, so the listener may touch views. Only length 0 counts as failure,
		// and a file that was never created also reports 0.
		if (file.length() > 0) {
			listener.didSucceed(file.getPath());
		} else {
			listener.didFail();
		}
	}
}
