package dk.melnenix.bilen.util;

import android.net.Uri;

/**
 * Tells apart the kinds of image URI that CamUtils.loadImage fetches in different ways. By then
 * CamUtils has rewritten "content://com.android..." URIs to "content://com.google.android...".
 */
public class FileUtils {

	/**
	 * Google Photos: the image is downloaded from its provider.
	 */
	public static boolean isGooglePhotosUri(Uri uri) {
		return authorityStartsWith(uri, "com.google.android.apps.photos");
	}

	/**
	 * The media documents provider, whose document ids look like "image:42".
	 */
	public static boolean isGoogleDocumentsUri(Uri uri) {
		// Exact match on both authority forms, so this holds before or after CamUtils rewrites the
		// URI.
		return "com.google.android.providers.media.documents".equals(uri.getAuthority())
				|| "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * The gallery's online albums: the image is read from its provider.
	 */
	public static boolean isGoogleMediaUri(Uri uri) {
		return authorityStartsWith(uri, "com.google.android.gallery3d");
	}

	/**
	 * Google Drive: the file is copied from its provider.
	 */
	public static boolean isGoogleDrive(Uri uri) {
		return authorityStartsWith(uri, "com.google.android.apps.docs");
	}

	private static boolean authorityStartsWith(Uri uri, String prefix) {
		// A URI with no authority, such as a file URI, matches none of the kinds. The prefix match
		// also accepts authorities that extend the given name.
		return uri.getAuthority() != null && uri.getAuthority().startsWith(prefix);
	}
}
