package dk.taltaren.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import dk.taltaren.base.NBaseApplication;

/**
 * Lets an action run at most once per interval. The time an action may run again is stored in
 * preferences, so the limit holds across restarts.
 */
public class NSpamController {

	private static NSpamController instance;

	public static NSpamController getInstance() {
		if (instance == null) {
			instance = new NSpamController();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return NBaseApplication.getInstance().getSharedPreferences("NSpamController", Context.MODE_PRIVATE);
	}

	/** True when the action has not run within its interval. */
	public boolean isReady(String key) {
		// A key never stored reads 0, so it is ready.
		return System.currentTimeMillis() >= prefs().getLong(key, 0);
	}

	/** Blocks the action for intervalMillis from now. */
	public void spamControll(long intervalMillis, String key) {
		// Based on the device clock, so changing the clock moves the limit. commit writes before
		// returning.
		prefs().edit().putLong(key, System.currentTimeMillis() + intervalMillis).commit();
	}
}
