package dk.taltaren.widgets.dialogs;

import android.app.Activity;
import android.app.Dialog;

/**
 * Base of the app's own dialogs: a Dialog on an activity with a given theme.
 */
public class NDialog extends Dialog {

	public NDialog(Activity mActivity, int themeResId) {
		super(mActivity, themeResId);
		// Lets getOwnerActivity return the activity.
		setOwnerActivity(mActivity);
	}
}
