// Stand-in for Urban Airship's UAirship (not served by the registry): take-off, the shared
// instance and its ready callbacks, push manager, action registry, channel and contact. Nothing
// talks to an Airship server; pushes reach it through PushManager.deliver.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.contacts.Contact;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final String TAG = "UAirship";
    private static UAirship sharedAirship;
    private static Application application;
    private static final List<OnReadyCallback> pending = new ArrayList<>();

    private final PushManager pushManager;
    private final ActionRegistry actionRegistry;
    private final AirshipChannel channel;
    private final Contact contact = new Contact();
    private Locale localeOverride;

    private UAirship(Application app, AirshipConfigOptions options) {
        pushManager = new PushManager(app, options);
        actionRegistry = new ActionRegistry(app);
        channel = new AirshipChannel(app);
    }

    /**
     * Makes the shared instance, then runs the given callback and every callback that waited for it.
     * A second take-off of the same application is ignored.
     */
    public static void takeOff(Application app, AirshipConfigOptions options, OnReadyCallback callback) {
        List<OnReadyCallback> waiting;
        synchronized (UAirship.class) {
            if (sharedAirship != null && application == app) {
                Log.e(TAG, "takeOff: already taken off");
                return;
            }
            application = app;
            sharedAirship = new UAirship(app, options);
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        if (callback != null) callback.onAirshipReady(sharedAirship);
        for (OnReadyCallback c : waiting) c.onAirshipReady(sharedAirship);
    }

    public static UAirship shared() {
        synchronized (UAirship.class) {
            if (sharedAirship == null) throw new IllegalStateException("takeOff must be called first");
            return sharedAirship;
        }
    }

    /** Runs the callback now when taken off, else once takeOff happens. */
    public static void shared(OnReadyCallback callback) {
        UAirship airship;
        synchronized (UAirship.class) {
            airship = sharedAirship;
            if (airship == null) {
                pending.add(callback);
                return;
            }
        }
        callback.onAirshipReady(airship);
    }

    public static Context getApplicationContext() {
        if (application == null) throw new IllegalStateException("takeOff must be called first");
        return application.getApplicationContext();
    }

    public PushManager getPushManager() { return pushManager; }
    public ActionRegistry getActionRegistry() { return actionRegistry; }
    public AirshipChannel getChannel() { return channel; }
    public Contact getContact() { return contact; }

    public void setLocaleOverride(Locale locale) {
        localeOverride = locale;
        Log.d(TAG, "locale: " + locale);
    }
}
