/*
 * A callback with one method that takes no arguments and returns nothing.
 */
package dk.taltaren.interfaces;

public interface NCallbackListener {
	void onCallback();
}
