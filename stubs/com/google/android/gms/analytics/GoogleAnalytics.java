// Stand-in for Google Analytics v4 (com.google.android.gms.analytics): Maven Central serves
// play-services-analytics only as a shell; its play-services-analytics-impl (this API) is absent.
// Hits are logged (tag "GoogleAnalytics"), nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
