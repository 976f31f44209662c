/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics): the only served version
 * with these classes fails at run time beside the other Play services. It holds only what this
 * app calls: one instance per process that hands out Trackers. Nothing is sent over the network.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
