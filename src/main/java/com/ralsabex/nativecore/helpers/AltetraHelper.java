/*
 * Keeps a stack of visited page URLs in default shared preferences and reports each newly visited
 * http page to the Altetra SDK as a page view, with the previous entry as referrer and app,
 * platform, login and push flags as custom parameters. init stores the credentials and site ids in
 * static fields, installs a credentials provider that reads them, and clears the stored history,
 * so it must run before any event is built. It also fetches a user's segment ids; the logged-in
 * identity is a hex SHA-1 of the user id, the same value sent as the external user id on page
 * views.
 */
package com.ralsabex.nativecore.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralsabex.nativecore.GfrApplication;
import com.ralsabex.nativecore.User;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;

import io.piano.android.altetra.CredentialsProvider;
import io.piano.android.altetra.AltetraSdk;
import io.piano.android.altetra.LoadCallback;
import io.piano.android.altetra.model.CustomParameter;
import io.piano.android.altetra.model.ExternalUserId;
import io.piano.android.altetra.model.PageViewEvent;
import io.piano.android.altetra.model.Segment;
import io.piano.android.altetra.model.UserIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Static wrapper around the Altetra SDK holding credentials, a newline-separated page history in
 * default shared preferences, and a one-shot push-notification flag.
 */
public class AltetraHelper {
    /**
     * Key of the history string: URLs joined by newline, oldest first, with the current page last.
     */
    private static final String PREFS_HISTORY = "altetra_history";
    private static SharedPreferences sPrefs;
    private static String sUser;
    private static String sApikey;
    private static String sSiteApikey;
    private static String sSiteGroupId;
    /**
     * Set by enablePushTracking and cleared after the next tracked page view.
     */
    private static boolean sIsPushNotification = false;

    public static boolean isInitialized = false;

    private static final String TAG = "AltetraHelper";

    /**
     * Positional params are site group id, user name, API key and site API key; fewer than four
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void init(GfrApplication app, String... params) {
        sSiteGroupId = params[0];
        sUser = params[1];
        sApikey = params[2];
        sSiteApikey = params[3];

        AltetraSdk.getInstance().getConfiguration().setCredentialsProvider(new CredentialsProvider() {
            @Override
            public String getUsername() {
                return sUser;
            }

            @Override
            public String getApiKey() {
                return sApikey;
            }

            @Override
            public String getDmpPushPersistentId() {
                // Blocks until Firebase returns the installation id; any failure, including
                // Tasks.await refusing to block the main thread, yields null.
                Task<String> task = FirebaseInstallations.getInstance().getId();
                try {
                    return Tasks.await(task);
                } catch (Exception e) {
                    return null;
                }
            }
        });
        // Each init starts with an empty history, so the first page after it has no referrer.
        AltetraHelper.clearLocations(app.getApplicationContext());

        isInitialized = true;

    }

    /**
     * Caches the default preferences lazily; doSaveLocation and popLocation write through sPrefs
     * relying on getHistory having set it first.
     */
    private static void refreshPrefs(Context context) {
        if (sPrefs == null) {
            sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public static synchronized void clearLocations(Context context) {
        refreshPrefs(context);
        sPrefs.edit().putString(PREFS_HISTORY, "").apply();
    }

    public static ArrayList<String> getHistory(Context c) {
        refreshPrefs(c);
        // An empty stored string splits into one empty element, which the filter drops, giving an
        // empty list.
        String[] arr = sPrefs.getString(PREFS_HISTORY, "").split("\n");
        ArrayList<String> history = new ArrayList<>();
        for (String s : arr) {
            if (s != null && !s.isEmpty()) {
                history.add(s);
            }
        }
        return history;
    }

    public static void saveLocation(Context context, String url) {
        doSaveLocation(context, url, false);
    }

    public static void saveLocationSilently(Context context, String url) {
        doSaveLocation(context, url, true);
    }

    /**
     * The referrer is the entry that was last before url is appended: with history [a, b], saving
     * c reports c with referrer b and stores a, b, c. Silent saves still append.
     */
    private static void doSaveLocation(Context context, String url, boolean silent) {
        List<String> history = getHistory(context);
        history.add(url);

        if (!silent) {
            trackAltetraLocation(context, url, history.size() > 1 ? history.get(history.size() - 2) : null);
        }
        sPrefs.edit().putString(PREFS_HISTORY, TextUtils.join("\n", history)).apply();
    }

    public static void popLocation(Context c, String url) {
        ArrayList<String> history = getHistory(c);
        // Only a match at the end is removed: with [a, b, a], popping a gives [a, b]; with [a, b,
        // c], popping b changes nothing.
        int lastUrlIdx = history.lastIndexOf(url);

        // remove if it is last element
        if ((lastUrlIdx > -1) && (lastUrlIdx == (history.size() - 1))) {
            history.remove(lastUrlIdx);
            sPrefs.edit()
                    .putString(PREFS_HISTORY, TextUtils.join("\n", history))
                    .apply();
        }
    }

    private synchronized static void trackAltetraLocation(Context context,
                                                         String location, String referrer) {
        String loc = null;
        String ref = null;

        // Only locations whose scheme begins with http are tracked; a parse failure or a missing
        // scheme throws here and ends tracking.
        try {
            Uri uri = Uri.parse(location);
            if (uri.getScheme().startsWith("http")) {
                loc = uri.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (loc == null) {
            return;
        }

        // A null referrer, one without a scheme, or one equal to the location leaves ref null, and
        // the event goes out without a referrer.
        try {
            Uri uri = Uri.parse(referrer);
            if (uri.getScheme().startsWith("http") && !uri.toString().equals(loc)) {
                ref = uri.toString();
            }
        } catch (Exception ex) {

        }

        PageViewEvent.Builder eventBuilder = eventBuilder();
        // setCustomParameters below replaces the list, so it starts from the builder's own.
        final ArrayList<CustomParameter> params = new ArrayList<>(eventBuilder.build().getCustomParameters());

        PackageInfo pinfo = null;
        // A missing package info only omits the app version parameter.
        try {
            pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            params.add(new CustomParameter("gfr-appv", pinfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        eventBuilder.setLocation(loc);
        if (ref != null) {
            eventBuilder.setReferrer(ref);
        }

        // The event is completed and pushed inside this callback, once the current user is known,
        // because the login flag and hashed external id depend on it.
        User.current( user -> {
            String uid = user != null ? user.getUID() : null;
            if (uid != null && !uid.isEmpty()) {
                // Hex of the SHA-1 digest of the UID, 40 lowercase characters.
                String sha = new String(Hex.encodeHex(DigestUtils.sha(uid)));
                ArrayList<ExternalUserId> exIds = new ArrayList<>();
                exIds.add(new ExternalUserId("gfr", sha));
                eventBuilder.setExternalUserIds(exIds);
                params.add(new CustomParameter("loggedIn", YES_EXT));
            } else {
                params.add(new CustomParameter("loggedIn", NO_EXT));
            }

            eventBuilder.setCustomParameters(params);
            AltetraSdk.getInstance().pushEvents(eventBuilder.build());
            return null;
        });
        // eventBuilder() already read the flag above, so IsPushNotification rides on this page
        // view only.
        if (sIsPushNotification) {
            sIsPushNotification = false;
        }
    }

    public static final String YES = "y";
    public static final String NO = "n";
    public static final String YES_EXT = "Yes";
    public static final String NO_EXT = "No";

    /**
     * Base builder for every page view: keyed by the site API key from init, with gfr-app and
     * platform parameters, plus IsPushNotification while the flag is set.
     */
    public static synchronized PageViewEvent.Builder eventBuilder() {
        PageViewEvent.Builder eventBuilder = new PageViewEvent.Builder(sSiteApikey);
        ArrayList<CustomParameter> params = new ArrayList<>();
        params.add(new CustomParameter("gfr-app", YES));
        params.add(new CustomParameter("platform", "Android"));
        if (sIsPushNotification) {
            params.add(new CustomParameter("IsPushNotification", YES));
        }
        eventBuilder.setCustomParameters(params);
        return eventBuilder;
    }

    public static void enablePushTracking() {
        sIsPushNotification = true;
    }

    public interface SegmentsCallback {
        public void onSegments(List<String> segments);
    }

    /**
     * A non-empty uid is sent as platform gfr with its SHA-1 hex; otherwise the SDK's default user
     * id goes under cx, or an empty string when that is null.
     */
    public static void getUserSegments(Context context, String uid,
                                       final SegmentsCallback callback) {
        boolean logged = uid != null && !uid.isEmpty();
        String platformName = logged ? "gfr" : "cx";
        String platformId = logged ? new String(Hex.encodeHex(DigestUtils
                .sha(uid))) : AltetraSdk.getInstance().getDefaultUserId();
        if (platformId == null)
            platformId = "";

        // Both outcomes call back once with a list of segment ids, an empty list on error.
        LoadCallback<List<Segment>> listener = new LoadCallback<List<Segment>>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ArrayList<String> segments = new ArrayList<>();
                callback.onSegments(segments);
            }

            @Override
            public void onSuccess(List<Segment> result) {
                ArrayList<String> segments = new ArrayList<>();
                for (Segment s : result) {
                    segments.add(s.getId());
                }
                callback.onSegments(segments);
            }
        };

        final List<UserIdentity> userIdentities = Arrays.asList(
                new UserIdentity(platformName, platformId));

        // Segments are limited to the site group id stored by init.
        final List<String> siteGroupIds = Arrays.asList(
                sSiteGroupId);
        AltetraSdk.getInstance().getUserSegments(userIdentities, siteGroupIds,
                listener);
    }
}
