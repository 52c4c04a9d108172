package dk.melnenix.bilen.util;

import android.app.Activity;
import android.net.Uri;

/**
 * Downloads an image from Google Photos into a local file in the background.
 */
public class GetPhotosTask extends GetGoogleDriveFileTask {

	public interface PhotosListener {
		public void didDownloadBitmap(String path);

		public void didFail();
	}

	public GetPhotosTask(Activity activity, Uri uri, final PhotosListener listener) {
		// Same copy as for Drive; only the listener's names differ, so success and failure are
		// passed straight on.
		super(activity, uri, new TaskListener() {
			@Override
			public void didSucceed(String newPath) {
				listener.didDownloadBitmap(newPath);
			}

			@Override
			public void didFail() {
				listener.didFail();
			}
		});
	}
}
