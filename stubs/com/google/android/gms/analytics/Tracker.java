// Stand-in for Google Analytics v4 (com.google.android.gms.analytics): Maven Central serves
// play-services-analytics only as a shell; its play-services-analytics-impl (this API) is absent.
// Hits are logged (tag "GoogleAnalytics"), nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("trackingId", trackingId);
    }

    public void setAppVersion(String version) {
        fields.put("appVersion", version);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("advertisingIdCollection", String.valueOf(enabled));
    }

    public void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    /** A hit carries the tracker's fields and its own. */
    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        Log.i("GoogleAnalytics", "hit " + all);
    }
}
