package dk.taltaren.widgets.dialogs;

/**
 * Holds the listener of the one-button pick dialogs.
 */
public class NPickSpannedDialog1 {

	public interface OnNPickSpannedDialogListener1 {
		/**
		 * Called when the single button is pressed.
		 */
		void onOk();
	}
}
