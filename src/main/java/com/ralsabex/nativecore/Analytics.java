/*
 * Sends app analytics to two backends: Google Analytics hits through a lazily created, cached
 * tracker, and Firebase events through the Firebase singleton. The public event, eventMultiple and
 * screen calls fan out to private GA helpers, which do nothing until initGA has stored a non-empty
 * property id. The Firebase path does not depend on that id. All callers share static state: the
 * property id, the tracker cache, and a custom-dimension table. addCustomDimension and
 * clearCustomDimensions edit that table, and every later GA hit copies it. Firebase parameters
 * travel as "key=value" strings that firebaseEvent splits back into a Bundle.
 */
package com.ralsabex.nativecore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Analytics {
    public final static String TAG = "Analytics";

    enum TrackerName {
        APP_TRACKER,
    }

    /**
     * Created on the first addCustomDimension; while null, GA hits carry no custom dimensions.
     * Keys are used directly as GA dimension indexes.
     */
    private static SparseArray<String> sCustomDimensions;
    /**
     * Filled only inside the synchronized getTracker, so each tracker name maps to one tracker for
     * the life of the process.
     */
    private static HashMap<TrackerName, Tracker> sTrackers = new HashMap<>();

    private static String sGoogleAnalyticsKey;

    /**
     * The id is read when the tracker is first created, so changing it after the first GA hit does
     * not affect the cached tracker.
     */
    protected static void initGA(String propertyId) {
        sGoogleAnalyticsKey = propertyId;
    }

    /**
     * Sends one GA event per entry, then a single Firebase event named after the category that
     * carries every entry as a parameter. For example, {"play"->"intro"} gives the GA event
     * (category, "play", "intro") and the Firebase parameter play=intro. A label containing "="
     * splits into more than two parts and is dropped from the Firebase parameters.
     */
    public static void eventMultiple(Context ctx, String category, Map<String, String> events) {
        Set<Map.Entry<String, String>> set = events.entrySet();
        String[] firebaseEvents = new String[set.size()];
        int i = 0;

        for (Map.Entry<String, String> entry : set) {
            String action = entry.getKey();
            String label = entry.getValue();

            gaSendEvent(ctx, category, action, label);

            firebaseEvents[i] = String.format("%s=%s", action, label);
            i++;
        }

        firebaseEvent(ctx, category, firebaseEvents);
    }

    /**
     * A Firebase parameter is added only when both action and label are present; otherwise the
     * Firebase event goes out with an empty Bundle, because the varargs array is empty, not null.
     */
    public static void event(Context ctx, String category, String action, String label) {
        gaSendEvent(ctx, category, action, label);

        if (action != null && label != null)
            firebaseEvent(ctx, category, action + "=" + label);
        else
            firebaseEvent(ctx, category);
    }

    public static void screen(Context ctx, String screenName) {
        gaSendScreenView(ctx, screenName);
    }

    private static void gaSendEvent(Context ctx, String category, String action, String label) {
        if (sGoogleAnalyticsKey == null || sGoogleAnalyticsKey.isEmpty())
            return;

        Tracker tracker = getTracker(ctx, TrackerName.APP_TRACKER);
        HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
        b.setCategory(category);
        b.setAction(action);
        // An empty label is left unset rather than sent as an empty string.
        if (label != null && !label.isEmpty()) b.setLabel(label);

        if (sCustomDimensions != null) {
            for (int i = 0; i < sCustomDimensions.size(); i++) {
                int key = sCustomDimensions.keyAt(i);
                b.setCustomDimension(key, sCustomDimensions.get(key));
            }

            Log.i(TAG, String.format("GA => customDims: %s", sCustomDimensions));
        }

        tracker.send(b.build());
        Log.i(TAG, String.format("GA => event: %s, %s, %s", category, action, label));
    }

    /**
     * Synchronized so that two threads making a first call cannot both create and cache a tracker.
     */
    private static synchronized Tracker getTracker(Context ctx, TrackerName trackerName) {
        if (!sTrackers.containsKey(trackerName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);

            Tracker tracker = analytics.newTracker(sGoogleAnalyticsKey);

            try {
                tracker.setAppVersion(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {}

            tracker.enableAdvertisingIdCollection(true);
            sTrackers.put(trackerName, tracker);
        }

        return sTrackers.get(trackerName);
    }

    private static void gaSendScreenView(Context ctx, String screenName) {
        if (sGoogleAnalyticsKey == null || sGoogleAnalyticsKey.isEmpty())
            return;

        Tracker tracker = getTracker(ctx, TrackerName.APP_TRACKER);
        // The screen name is stored on the shared tracker, so later event hits from the same
        // tracker also carry it.
        tracker.setScreenName(screenName);

        HitBuilders.AppViewBuilder b = new HitBuilders.AppViewBuilder();

        if (sCustomDimensions != null) {
            for (int i = 0; i < sCustomDimensions.size(); i++) {
                int key = sCustomDimensions.keyAt(i);
                b.setCustomDimension(key, sCustomDimensions.get(key));
            }

            Log.i(TAG, String.format("GA => customDims: %s", sCustomDimensions));
        }

        tracker.send(b.build());
        Log.i(TAG, String.format("GA => screen: %s", screenName));
    }

    /**
     * Returns without logging when action is null. Each item is split on "=", and only items that
     * yield exactly two parts become parameters: "a=b" is kept, while "a", "a=" (the trailing
     * empty part is dropped) and "a=b=c" are skipped.
     */
    public static void firebaseEvent(Context ctx, String action, String... dimensions) {
        if (action == null)
            return;

        Bundle params = null;

        if (dimensions != null) {
            params = new Bundle();

            for (String item : dimensions) {
                if (item == null || item.isEmpty()) continue;

                String[] temp = item.split("=");
                if (temp.length == 2)
                    params.putString(temp[0], temp[1]);
            }
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        firebaseAnalytics.logEvent(action, params);

        Log.i(TAG, String.format("Firebase => event: %s, %s", action, params));
    }

    public static void addCustomDimension(int key, String value) {
        if (sCustomDimensions == null)
            sCustomDimensions = new SparseArray<>();

        // A repeated key overwrites the earlier value.
        sCustomDimensions.put(key, value);
    }

    public static void clearCustomDimensions() {
        // Empties the table but keeps it non-null, so later GA hits still log an empty dimension
        // list.
        if (sCustomDimensions != null)
            sCustomDimensions.clear();
    }
}
