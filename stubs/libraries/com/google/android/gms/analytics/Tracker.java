/*
 * Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics): the only served
 * version with this class fails at run time beside the other Play services. It holds only what
 * this app calls. It keeps the fields set on it (the screen name under "&cd") and every hit it is
 * sent, as a map of the hit's parameters over the tracker's fields; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        sentHits.add(hit);
    }
}
