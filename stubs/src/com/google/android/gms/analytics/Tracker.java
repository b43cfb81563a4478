// Stand-in for Google Analytics' Tracker: records each hit with the tracker's fields; sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    /**
     * Real trackers dispatch hits to Google Analytics; this only appends the fields plus the hit
     * to hits.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> recorded = new HashMap<>(fields);
        recorded.putAll(hit);
        hits.add(recorded);
    }
}
