/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): Tracker. Sends
 * nothing: every hit it is sent is kept in memory, with the fields set on the tracker (such as
 * "&cd", the screen name) under the hit's own fields.
 *
 * Test API of the stand-in: getHits().
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /** Sets a field that goes with every later hit from this tracker. */
    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    /** Keeps the hit: the tracker's fields, overridden by the hit's own. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hits.add(hit);
    }

    /** Test API: copies of the hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> hit : hits) {
            copy.add(new HashMap<String, String>(hit));
        }
        return copy;
    }
}
