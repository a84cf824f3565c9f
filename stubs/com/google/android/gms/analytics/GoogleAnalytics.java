/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), a reporting
 * service that can't be had here: it hands out trackers that keep their hits in memory instead of
 * sending them. Only the members the app calls are here.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * The context is not used, while the real instance uses it to send hits.
     */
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
