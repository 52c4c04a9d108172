/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): MapBuilder, builds the
 * fields of one hit under the measurement-protocol keys ("&t" hit type, "&ec"/"&ea"/"&el"/"&ev"
 * event, "&exd"/"&exf" exception). Null values are left out.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> map = new HashMap<String, String>();

    /**
     * Private here; the real MapBuilder has a public set for extra fields.
     */
    private MapBuilder set(String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }

    /** A screen view; the screen name is the tracker's "&cd". */
    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder().set("&t", "exception").set("&exd", description)
                .set("&exf", fatal == null ? null : (fatal ? "1" : "0"));
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
