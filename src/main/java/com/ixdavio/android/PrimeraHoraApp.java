/*
 * Application subclass that prepares app-wide services at startup and offers static helpers that
 * screens share. On launch it turns on crash reporting, sets up push listeners and notification
 * channels, clears stored locations, sets the overlay ad flag, starts the ads SDK, applies the
 * saved night mode and installs a login delegate. Remote-config reads go through fetchRemoteVars:
 * it sets defaults and settings, then fetches and activates, then runs the caller's callback.
 * fetchConf builds on that path to parse menu elements and subsections into the shared sConf.
 * getFrescoPipelineConfig gives the image pipeline small caches and an OkHttp client that adds a
 * cookie for the app's own hosts.
 */
package com.ixdavio.android;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.ralsabex.nativecore.GfrApplication;
import com.ralsabex.nativecore.Typefaces;
import com.ralsabex.nativecore.UserActivity;
import com.ralsabex.nativecore.helpers.AltetraHelper;
import com.ralsabex.nativecore.helpers.OpenwebHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.ixdavio.android.R;
import com.ixdavio.android.commonmodels.ConfModel;
import com.ixdavio.android.menu.MenuElement;
import com.ixdavio.android.menu.MenuModel;
import com.ixdavio.android.models.Subsection;
import com.ixdavio.android.utils.ArticleHelper;
import com.ixdavio.android.utils.NotificationHelper;
import com.ixdavio.android.utils.PHAirshipNotificationListener;
import com.ixdavio.android.utils.PHAirshipPushListener;
import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrimeraHoraApp extends GfrApplication {

    private static final String TAG = "PrimeraHoraApp";

    /**
     * Cache of typefaces keyed by font name. It is created in onCreate, so getFont must not run
     * before the application is created.
     */
    private static Map<String, Typeface> sFonts;
    /**
     * Time in milliseconds of the last accepted click. It starts at 0, so the first call to
     * canProcessClick is always accepted.
     */
    private static long sLastClickTime;
    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    private static final long CLICK_THRESHOLD = 1000;

    /**
     * Holds the parsed remote configuration and is replaced on each completed fetchConf. It stays
     * null until the first fetch finishes.
     */
    private static ConfModel sConf;


    @Override
    public void onCreate() {

        super.onCreate();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        sFonts = new HashMap<>();

        initUrbanAirship();
        AltetraHelper.clearLocations(getApplicationContext());

        // Written as true on every launch, which overwrites any earlier value of this preference.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("overlay_ad", true).apply();

        MobileAds.initialize(this);

        // Applies the stored night-mode choice at startup so the app-wide default matches the
        // preference.
        refreshNightMode(this);

        openwebLoginDelegate();
    }


    private void openwebLoginDelegate() {

        // Each call to the delegate opens UserActivity on the given context with extras that
        // choose its start screen and registration source. The lambda then returns null.
        OpenwebHelper.loginDelegate = (Context context) -> {

            Intent intent = new Intent(context, UserActivity.class);
            intent.putExtra("extra_start_screen", "gigya-login-screen");
            intent.putExtra("extra_reg_source", "android.newsportal.example");
            context.startActivity(intent);

            return null;
        };
    }


    private void initUrbanAirship() {

        // Push listeners, user notifications and the URL action predicate are set inside this
        // ready callback because they need the airship instance it supplies.
        UAirship.shared(airship -> {

            PushManager pushManager = airship.getPushManager();
            pushManager.addPushListener(new PHAirshipPushListener(this));
            pushManager.setNotificationListener(new PHAirshipNotificationListener(this));
            pushManager.setUserNotificationsEnabled(true);

            airship.getActionRegistry().getEntry("open_external_url_action")
                    .setPredicate(new ActionRegistry.Predicate() {

                        @Override
                        public boolean apply(ActionArguments arguments) {

                            // The predicate always returns false, so the registered action itself
                            // never runs, and the URL is opened here instead unless the push was
                            // just received.
                            if (arguments != null && arguments.getSituation() != ActionArguments.SITUATION_PUSH_RECEIVED) {
                                // The action value must be a string. It is parsed as a Uri and
                                // sent through openUrl, so links that match an in-app screen open
                                // there rather than in a browser.
                                if (arguments.getValue() != null && arguments.getValue().getString() != null)
                                    openUrl(PrimeraHoraApp.this, Uri.parse(arguments.getValue().getString()));
                            }

                            return false;
                        }
                    });
        });

        // Notification channels are created in onCreate itself, outside the airship callback.
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.createChannels();
    }


    /**
     * Each font name is loaded through Typefaces.get at most once. A null result is cached as
     * well, because containsKey is then true, so later calls return null without trying again.
     */
    public static Typeface getFont(Context context, String fontName) {

        if (!sFonts.containsKey(fontName))
            sFonts.put(fontName, Typefaces.get(context, fontName));

        return sFonts.get(fontName);
    }


    /**
     * Debounce across the whole app. With an accepted click at 5000 ms, a click at 5600 is
     * rejected (600 < 1000) and leaves the timestamp unchanged. A click at 6000 is then accepted,
     * because 1000 is not less than 1000.
     */
    public static boolean canProcessClick() {

        long now = System.currentTimeMillis();
        if (now - sLastClickTime < CLICK_THRESHOLD)
            return false;

        sLastClickTime = now;
        return true;
    }


    /**
     * Tries targets in a fixed order: an in-app intent from ArticleHelper first, then a Custom Tab
     * with a red toolbar, and last a chooser for ACTION_VIEW.
     */
    public static void openUrl(Context context, Uri url) {

        Log.d(TAG, String.format("openUrl: %s", url));

        Intent intent = ArticleHelper.intentFromUri(context, url);

        if (intent != null) {

            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK
            if (context.equals(context.getApplicationContext()))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
            return;
        }

        Log.d(TAG, String.format("openUrl: no intent found for %s", url));

        // No intent found, so open in browser

        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(context.getResources().getColor(R.color.red));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, url);

        } catch (Exception e) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, url);
            Intent chooser = Intent.createChooser(browserIntent, null);

            // Both intents get the new-task flag, and the chooser is the intent that is actually
            // started.
            if (context.equals(context.getApplicationContext())) {
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(chooser);
        }
    }


    /**
     * Receives a single remote value as a string from getRemoteVar.
     */
    public interface RemoteVarCallback {
        void onVar(String var);
    }


    /**
     * Returns null until a fetchConf callback has run at least once.
     */
    public static ConfModel getConf() {
        return sConf;
    }


    /**
     * After remote values are ready, builds a new ConfModel, parses the menu and the subsections
     * into it, and then runs the callback. Parse failures are logged, and the callback runs even
     * if both parts fail, leaving an empty menu and an empty map.
     */
    public static void fetchConf(Context context, Runnable callback) {

        fetchRemoteVars(new Runnable() {

            @Override
            public void run() {

                FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();

                sConf = new ConfModel();
                sConf.menu = new MenuModel(new ArrayList<>());

                try {

                    // The value must be a JSON array. If it does not parse, the menu stays empty.
                    // Each element is converted on its own, so one bad element is skipped and the
                    // others are still added.
                    JSONArray ary = new JSONArray(rc.getString("menu_elements"));

                    for (int i = 0; i < ary.length(); i++) {

                        try {
                            MenuElement elem = new Gson().fromJson(ary.getString(i), MenuElement.class);
                            sConf.menu.elements.add(elem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                sConf.subsections = new HashMap<>();

                try {

                    // Expects an object whose keys map to arrays of subsection objects. For
                    // example, a key with an array of 2 objects becomes a list of 2 Subsections
                    // under that key. If any item under a key fails as JSON, that whole key is
                    // left out.
                    JSONObject root = new JSONObject(rc.getString("subsections"));

                    for (Iterator<String> it = root.keys(); it.hasNext(); ) {

                        String key = it.next();

                        try {

                            ArrayList<Subsection> list = new ArrayList<>();
                            JSONArray ary = root.getJSONArray(key);

                            for (int i = 0; i < ary.length(); i++) {
                                Subsection subs = new Gson().fromJson(ary.getJSONObject(i).toString(), Subsection.class);
                                list.add(subs);
                            }

                            sConf.subsections.put(key, list);

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.run();
            }
        });
    }


    /**
     * Defaults and settings are applied asynchronously, and the fetch starts only after both have
     * finished. The callback runs whether the fetch succeeds, fails or returns nothing new, so
     * readers get fetched, cached or default values. With the 3600 s minimum interval, repeat
     * fetches within an hour are served from the cache.
     */
    private static void fetchRemoteVars(Runnable callback) {

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        // Defaults come from an XML resource and apply to any key that has not been fetched.
        Task<Void> task1 = remoteConfig.setDefaultsAsync(R.xml.firebase_rc_defaults);
        Task<Void> task2 = remoteConfig.setConfigSettingsAsync(configSettings);
        OnCompleteListener<List<Task<?>>> onComplete = new OnCompleteListener<List<Task<?>>>() {

            @Override
            public void onComplete(@NonNull Task<List<Task<?>>> task) {

                remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {

                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {

                        callback.run();
                    }
                });
            }
        };

        // whenAllComplete finishes even if one of the tasks fails, so the fetch step still runs.
        Tasks.whenAllComplete(task1, task2).addOnCompleteListener(onComplete);
    }


    /**
     * Each call repeats the whole setup-and-fetch sequence before it reads the value. A key with
     * no default and no fetched value comes back as an empty string.
     */
    public static void getRemoteVar(String name, RemoteVarCallback callback) {

        fetchRemoteVars(new Runnable() {

            @Override
            public void run() {

                FirebaseRemoteConfig inst = FirebaseRemoteConfig.getInstance();
                callback.onVar(inst.getString(name));
            }
        });
    }


    /**
     * Defaults to false when the preference has never been stored.
     */
    public static boolean isNightModeEnabled(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("night_mode", false);
    }


    /**
     * Saves the choice and then applies it right away. refreshNightMode applies the saved value
     * later without changing it.
     */
    public static void updateNightMode(Context context, boolean enable) {

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("night_mode", enable)
                .apply();

        setNightMode(context, enable);
    }


    public static void refreshNightMode(Context context) {

        setNightMode(context, isNightModeEnabled(context));
    }


    /**
     * Sets both the AppCompat default night mode, which this app's activities use, and the system
     * UiModeManager mode to the same value.
     */
    private static void setNightMode(Context context, boolean enabled) {

        UiModeManager uiModeManager = ContextCompat.getSystemService(context, UiModeManager.class);

        if (enabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
        }
        else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
        }
    }


    @Override
    protected ImagePipelineConfig getFrescoPipelineConfig() {

        // The supplier hands back the same params object on every call. Its limits are 5 MB and 30
        // entries for the cache, 2 MB and 10 entries for the eviction queue, and 2048 bytes for
        // each entry.
        Supplier<MemoryCacheParams> mMemoryCacheParamsSupplier = new Supplier<MemoryCacheParams>() {

            final int maxCacheSize = 5 * 1024 * 1024;
            final int maxCacheEntries = 30;
            final int maxEvictionQueueSize = 2 * 1024 * 1024;
            final int maxEvictionQueueEntries = 10;
            final int maxCacheEntrySize = 2 * 1024;

            private MemoryCacheParams p = new MemoryCacheParams(
                    maxCacheSize,
                    maxCacheEntries,
                    maxEvictionQueueSize ,
                    maxEvictionQueueEntries,
                    maxCacheEntrySize);

            public MemoryCacheParams get() {
                return p;
            }
        };

        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setMaxCacheSize(5 * 1024 * 1024)
                .setBaseDirectoryName("endi-img-cache")
                .setVersion(3) // use this to invalidate the entire cache
                .build();

        // Connect and read timeouts of 10 seconds apply to every image request made through this
        // client.
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);

        // Add Cookie only if defined

        final String authCookie = getString(R.string.ph_api_cookie);

        // When the cookie resource is empty, no interceptor is added and requests go out
        // unchanged.
        if (authCookie.length() > 0) {

            // Hosts are parsed once here. The match is exact, so a subdomain of either host gets
            // no cookie.
            final List<String> phHosts = Arrays.asList(
                    Uri.parse(getString(R.string.ph_api_baseurl)).getHost(),
                    Uri.parse(getString(R.string.ph_api_cdn)).getHost());

            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {

                    Request original = chain.request();
                    // addHeader adds a Cookie header next to any existing one and does not replace
                    // it.
                    Request request = phHosts.contains(original.url().host()) ?
                            original.newBuilder()
                                    .addHeader("Cookie", authCookie)
                                    .build() :
                            original;

                    return chain.proceed(request);
                }
            });
        }

        // Combines the OkHttp client, the memory cache supplier and the disk cache into one
        // pipeline config, using the Java image transcoder.
        return OkHttpImagePipelineConfigFactory.newBuilder(this, builder.build())
                .setBitmapMemoryCacheParamsSupplier(mMemoryCacheParamsSupplier)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build();
    }
}
