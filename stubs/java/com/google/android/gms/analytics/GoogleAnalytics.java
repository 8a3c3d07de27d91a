/*
 * Plain stand-in for Google Analytics (com.google.android.gms:play-services-analytics), an outside
 * service that is not rebuilt here and whose client library is not served to this build. It has
 * only the members the app calls and records nothing remotely.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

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
        return new Tracker();
    }
}
