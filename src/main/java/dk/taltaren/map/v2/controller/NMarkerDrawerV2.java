package dk.taltaren.map.v2.controller;

import android.graphics.Bitmap;

/**
 * Draws the icon of a cluster pin for NClusterV2; number is how many markers the cluster holds.
 */
public abstract class NMarkerDrawerV2 {

	/**
	 * Returns the bitmap used as the cluster icon for that count.
	 */
	public abstract Bitmap drawGroupMarker(int number);
}
