// Stand-in for Google Mobile Ads (com.google.android.gms.ads): Maven Central serves only
// play-services-ads[-lite] shells without this public API (their play-services-ads-api is absent).
// There is no ad network here: each request is asked of the stand-in server (POST <server>ads with the
// ad unit, the asked sizes or the custom format id, and the targeting), off the main thread; what it
// serves fills the ad, its 404 is "no fill". Listeners are called on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import okhttp3.OkHttpClient;

public class MobileAds {
    static final String TAG = "MobileAds";
    /** Where the ads come from: the stand-in server on loopback. */
    public static String serverUrl = "http://127.0.0.1:8089/";
    static final OkHttpClient client = new OkHttpClient();

    public static void initialize(Context context) {
        Log.i(TAG, "initialize: stand-in, ads from " + serverUrl);
    }

    public static void openDebugMenu(Context context, String adUnitId) {
        Log.i(TAG, "openDebugMenu: " + adUnitId);
    }
}
