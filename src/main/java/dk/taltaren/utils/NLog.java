package dk.taltaren.utils;

import android.util.Log;

/**
 * Logging through android.util.Log under one tag; every call is dropped when debug logging is off.
 */
public class NLog {

	private static final String TAG = "NLog";
	private static boolean debugEnabled = true;

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf logs a null message as "null" instead of passing null to Log.
		if (debugEnabled) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (debugEnabled) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (debugEnabled) Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (debugEnabled) Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		e(TAG, e);
	}

	public static void e(String tag, Throwable e) {
		if (debugEnabled) Log.e(tag, String.valueOf(e), e);
	}

	/** Logs the class and method it is called from. */
	public static void l() {
		if (debugEnabled) Log.d(TAG, caller());
	}

	/** Logs the class and method it is called from, marked as a start. */
	public static void s() {
		if (debugEnabled) Log.d(TAG, "start " + caller());
	}

	private static String caller() {
		// Frame 0 is caller(), 1 is l() or s(), 2 their caller; calling caller() from any other
		// depth names the wrong frame.
		StackTraceElement e = new Throwable().getStackTrace()[2];
		return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
	}
}
