package dk.taltaren.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens system apps through intents.
 */
public class NAndroidIntents {

	/** Opens the dialer with the number filled in. */
	public static void dialNumber(Activity mActivity, String number) {
		// ACTION_DIAL only fills in the dialer; the user places the call, so no call permission is
		// needed. The number is appended as given.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		mActivity.startActivity(intent);
	}
}
