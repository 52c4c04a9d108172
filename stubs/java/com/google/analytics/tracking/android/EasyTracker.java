/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): EasyTracker, the one
 * Tracker of the app. activityStart sends an app view hit named after the activity's class, as
 * automatic activity tracking does; activityStop has nothing to send or end. Nothing leaves
 * the device: the hits stay in memory (Tracker.getHits()).
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private EasyTracker() {
    }

    /**
     * Ignores context; the real EasyTracker reads its settings through it.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Map<String, String> hit = new HashMap<String, String>(MapBuilder.createAppView().build());
        hit.put("&cd", activity.getClass().getCanonicalName());
        send(hit);
    }

    public void activityStop(Activity activity) {
    }
}
