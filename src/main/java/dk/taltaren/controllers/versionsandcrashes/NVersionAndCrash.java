package dk.taltaren.controllers.versionsandcrashes;

import android.app.Activity;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import dk.taltaren.utils.NLog;

/**
 * Registers HockeySDK's crash manager and update manager for an app id.
 */
public class NVersionAndCrash {

	private static final String TAG = NVersionAndCrash.class.getSimpleName();
	private static NVersionAndCrash instance;

	public static NVersionAndCrash getInstance() {
		if (instance == null) {
			instance = new NVersionAndCrash();
		}
		return instance;
	}

	/** Sends stored crash reports and looks for a new version. */
	public void checkForEverything(Activity mActivity, String appId) {
		NLog.d(TAG, "checkForEverything " + appId);
		// Both managers use the same app id; the crash manager is registered before the update
		// check starts.
		CrashManager.register(mActivity, appId);
		UpdateManager.register(mActivity, appId);
	}
}
