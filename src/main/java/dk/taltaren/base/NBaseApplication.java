package dk.taltaren.base;

import android.app.Application;

import dk.taltaren.controllers.NScreenParameters;

/**
 * Base application: keeps the running instance, the analytics id and the screen parameters.
 */
public class NBaseApplication extends Application {

	private static NBaseApplication instance;

	/** Google Analytics property id; tracking is skipped while it is null. */
	public String GOOGLE_ANALYTICS_API;

	public static NBaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before NScreenParameters.init; getInstance returns null until onCreate has run.
		instance = this;
		NScreenParameters.init(this);
	}
}
