/*
 * Plain stand-in for Google Analytics (com.google.android.gms:play-services-analytics), an outside
 * service that is not rebuilt here and whose client library is not served to this build. It has
 * only the members the app calls and records nothing remotely.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
