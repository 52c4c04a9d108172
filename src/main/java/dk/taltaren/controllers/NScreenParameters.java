package dk.taltaren.controllers;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and dp conversion, set once by the application at start.
 */
public class NScreenParameters {

	public static int   screenWidth;
	public static int   screenHeight;
	/**
	 * 1 until init, so getDP returns dp unchanged before then.
	 */
	private static float density = 1f;

	public static void init(Context mContext) {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
	}

	/** Pixels for the given dp. */
	public static int getDP(float dp) {
		// Rounded to nearest: 10 dp at density 1.5 gives 15 px, 3 dp gives 5 px.
		return (int) (dp * density + 0.5f);
	}
}
