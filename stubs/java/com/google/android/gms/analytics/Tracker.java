/*
 * Plain stand-in for Google Analytics (com.google.android.gms:play-services-analytics), an outside
 * service that is not rebuilt here and whose client library is not served to this build. It has
 * only the members the app calls and records nothing remotely.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit: nothing is sent anywhere.
     */
    public void send(Map<String, String> params) {
    }
}
