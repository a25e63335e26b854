// Stand-in for Google Mobile Ads (com.google.android.gms.ads): Maven Central serves only
// play-services-ads[-lite] shells without this public API (their play-services-ads-api is absent).
// There is no ad server here: every request is answered "no fill" on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    static final String TAG = "MobileAds";

    public static void initialize(Context context) {
        Log.i(TAG, "initialize: stand-in, no ad server");
    }

    public static void openDebugMenu(Context context, String adUnitId) {
        Log.i(TAG, "openDebugMenu: " + adUnitId);
    }
}
