/*
 * Callback a parent passes on so a child can receive its activity result codes and data.
 */
package dk.melnenix.bilen.util;

import android.content.Intent;

public interface OnParentActivityResultListener {
	public void onParentActivityResult(int requestCode, int resultCode, Intent data);
}
