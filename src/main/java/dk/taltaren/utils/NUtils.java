package dk.taltaren.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dk.taltaren.interfaces.NCallbackListener;

/**
 * Small timing helpers.
 */
public class NUtils {

	/** True when more than maxAgeMillis have passed since lastMillis. */
	public static boolean isOutdated(long maxAgeMillis, long lastMillis) {
		// Strictly greater: with lastMillis 1000 and maxAgeMillis 500, now 1500 is not outdated,
		// 1501 is. Uses the wall clock, so setting the device time shifts the result.
		return System.currentTimeMillis() - lastMillis > maxAgeMillis;
	}

	/** Calls the listener on the main thread after delayMillis. */
	public static void performTaskDelayWithCallbackInMainThread(Context mContext, long delayMillis, final NCallbackListener listener) {
		// Posted to the main looper so the listener may touch views.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onCallback();
			}
		}, delayMillis);
	}
}
