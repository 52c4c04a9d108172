/*
 * Both public methods pass to show and differ only in duration: execute uses LONG and executeShort
 * uses SHORT.
 */
package dk.taltaren.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast; a null context is logged and skipped.
 */
public class NToast {

	private static final String TAG = NToast.class.getSimpleName();

	public static void execute(Context mContext, String text) {
		show(mContext, text, Toast.LENGTH_LONG);
	}

	public static void executeShort(Context mContext, String text) {
		show(mContext, text, Toast.LENGTH_SHORT);
	}

	private static void show(Context mContext, String text, int duration) {
		// With NLog debug output off, this skip leaves no trace at all.
		if (mContext == null) {
			NLog.e(TAG, "context is null - no toast: " + text);
			return;
		}
		Toast.makeText(mContext, text, duration).show();
	}
}
