/*
 * Base activity that the app's screens extend: it plays slide transitions on open and close,
 * checks a remote "update" setting once per process and may launch the Update screen, and tracks
 * through the static sIsOnBackground whether any instance is in the foreground. Subclasses call
 * showNetworkErrorDialog and showPopUpAd, and check canCommitFragmentTransactions before
 * committing fragments. That flag is cleared in onSaveInstanceState and set again in onStart.
 * fromContext recovers the activity from a context or from the base of a wrapper.
 */
package com.ixdavio.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralsabex.nativecore.AnalyticsWrapper;
import com.ralsabex.nativecore.helpers.AdPositionCounterHelper;
import com.google.android.gms.ads.AdSize;
import com.ixdavio.android.PrimeraHoraApp;
import com.ixdavio.android.R;
import com.ixdavio.android.Update;
import com.ixdavio.android.utils.Ad;
import com.ixdavio.android.utils.ErrorDialog;
import com.ixdavio.android.utils.PushNotificationAlertReceiver;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity {
    public static final int REQUEST_MENU = 123;
    private static final String KEY_UPDATES_REMINDER = "updates_reminder";
    /**
     * Static, so every Main subclass shares it: it is false only while some instance is between
     * onResume and onPause, and showNetworkErrorDialog skips dialogs while it is true.
     */
    public static boolean sIsOnBackground = true;
    /**
     * Default preferences, loaded by the first onCreate and reused by later instances; updateCheck
     * reads and writes the reminder time here.
     */
    protected static SharedPreferences sSharedPrefs;
    /**
     * Becomes true only after updateCheck finishes without an exception, so a failed check is
     * retried by the next onCreate in the same process.
     */
    private static boolean sUpdateChecked;
    private ErrorDialog mErrorDialog;
    private View mAdPopUpView;
    private BroadcastReceiver mAlertsBroadcastReceiver;
    /**
     * Committing fragments after state has been saved throws IllegalStateException, so subclasses
     * check this before each commit.
     */
    public boolean mCanCommitFragmentTransactions = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        if (sSharedPrefs == null) {
            sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(Main.this);
        }

        if (!sUpdateChecked) {
            // The remote value arrives as a JSON string; malformed JSON is dropped and
            // sUpdateChecked stays false.
            PrimeraHoraApp.getRemoteVar("update", json -> {
                try {
                    JSONObject response = new JSONObject(json);
                    updateCheck(response);
                } catch (JSONException e) {
                }
            });
        }
    }

    private void updateCheck(JSONObject response) {
        sUpdateChecked = false;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // Minimum SDK level for the update, compared against Build.VERSION.SDK_INT.
            double androidVersion = response.getDouble("AndroidVersion");

            // Example: new_build_version 42 against installed versionCode 41, on SDK 30 with
            // AndroidVersion 21, qualifies; an equal or lower build number never does.
            if (response.getInt("new_build_version") > pInfo.versionCode && Build.VERSION.SDK_INT >= androidVersion) {
                boolean force = response.getBoolean("force");
                // Zero when no reminder was stored, so the first optional prompt always passes the
                // 24-hour check below.
                long lastReminder = sSharedPrefs.getLong(KEY_UPDATES_REMINDER, 0);

                // 24 hours is 86,400,000 ms: a reminder stored 23 hours ago blocks the prompt, one
                // stored 25 hours ago allows it.
                boolean canShow = (System.currentTimeMillis() - lastReminder) >= (long) 24 * 60 * 60 * 1000;

                if (force || canShow) {
                    Intent updateIntent = new Intent(this, Update.class);

                    // Only optional prompts record the reminder time; a forced update is shown on
                    // every check and tells Update through extra_force instead.
                    if (!force)
                        sSharedPrefs.edit().putLong(KEY_UPDATES_REMINDER, System.currentTimeMillis()).commit();
                    else
                        updateIntent.putExtra("extra_force", true);

                    // getString throws if AlertURL or alert_message is missing, which skips the
                    // launch and leaves sUpdateChecked false.
                    updateIntent.putExtra("extra_url", response.getString("AlertURL"));
                    updateIntent.putExtra("extra_msg", response.getString("alert_message"));

                    startActivity(updateIntent);
                }
            }

            sUpdateChecked = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fragment commits are allowed again once the activity is started.
        mCanCommitFragmentTransactions = true;
        mAlertsBroadcastReceiver = new PushNotificationAlertReceiver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver is null only if onStart has not yet run.
        if (mAlertsBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlertsBroadcastReceiver);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sIsOnBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A pop-up from showPopUpAd is hidden on pause and stays hidden on resume.
        if (mAdPopUpView != null)
            mAdPopUpView.setVisibility(View.GONE);

        sIsOnBackground = true;
    }

    public void onOverFlowClick(View v) {
    }

    private void goHome() {
        // On Home there is nothing to do; any other screen starts Home and closes itself.
        if (this instanceof Home)
            return;

        startActivity(new Intent(Main.this, Home.class));
        finish();
    }

    public void showNetworkErrorDialog(int statusCode, final String endPoint, final Runnable callback) {
        // No dialog appears while the app is backgrounded or this activity is finishing.
        if (sIsOnBackground || isFinishing())
            return;

        // The failing endpoint is sent as an Error_API analytics event only when one is given.
        if (endPoint != null && !endPoint.isEmpty()) {
            AnalyticsWrapper analytics = new AnalyticsWrapper(Main.this);
            analytics.event("Error_API", "URI", endPoint);
        }

        // Only one error dialog at a time: the previous one is dismissed, with state loss allowed
        // so this also works after state was saved.
        if (mErrorDialog != null)
            mErrorDialog.dismissAllowingStateLoss();

        mErrorDialog = new ErrorDialog();

        Bundle args = new Bundle();

        // Status 400–599 means the server answered with an error and shows error_no_api; anything
        // else counts as a connection problem. Example: 503 gives error_no_api, while 0 or 200
        // gives error_no_internet.
        if (statusCode > 399 && statusCode < 600) {
            args.putInt("message", R.string.error_no_api);
            args.putInt("icon", R.drawable.error_wifi);
        } else {
            args.putInt("message", R.string.error_no_internet);
            args.putInt("icon", R.drawable.error_wifi);
        }

        // The callback becomes the dialog's retry action.
        mErrorDialog.setRetry(callback);
        mErrorDialog.setArguments(args);

        try {
            // show can throw once state is saved; the exception is logged and no dialog appears.
            mErrorDialog.show(getSupportFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // When this is the last activity of its task and not Home, its parent activity is started
        // so the task is not left empty; getParentActivityIntent returns null when no parent is
        // declared, and then nothing is started.
        if (isTaskRoot() && !(this instanceof Home)) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null)
                startActivity(upIntent);
        }

        // Runs after finish, so the closing screen slides out to the left, the reverse of the
        // animation set in onCreate.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Loads a 300x250 ad into ad_overlay and, once it loads, fades layout in as a pop-up that a
     * tap hides. If autoCloseSeconds is above zero, a countdown hides it when it runs out.
     * Otherwise the countdown text is hidden and the label centred.
     */
    public void showPopUpAd(String section, String id, final View layout, final Runnable onDismiss, final int autoCloseSeconds, int nativeAd) {
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
            }
        });

        // Kept so onPause can hide the pop-up.
        mAdPopUpView = layout;
        Runnable onLoad = new Runnable() {
            @Override
            public void run() {
                layout.setVisibility(View.VISIBLE);
                layout.setAlpha(0);
                layout.animate()
                        .alpha(1)
                        .setDuration(300);

                if (autoCloseSeconds > 0) {
                    final TextView autoClose = layout.findViewById(R.id.auto_close);
                    final String autoCloseTmpl = layout.getContext().getString(R.string.ad_auto_close_tmpl);

                    // Counts down once per second, then hides the pop-up
                    layout.post(new Runnable() {
                        private int calls = 0;

                        @Override
                        public void run() {
                            // Example with autoCloseSeconds 3: calls 0 to 3 show 3, 2, 1 and 0; at
                            // 0 the pop-up hides and onDismiss runs, about three seconds after the
                            // load.
                            int seconds = autoCloseSeconds - calls;
                            autoClose.setText(String.format(autoCloseTmpl, seconds));
                            calls++;

                            if (seconds > 0)
                                layout.postDelayed(this, 1000);
                            else {
                                // The tap listener above only hides the view; onDismiss runs from
                                // here when the countdown ends.
                                layout.setVisibility(View.GONE);
                                if (onDismiss != null)
                                    onDismiss.run();
                            }
                        }
                    });
                } else {
                    layout.findViewById(R.id.auto_close)
                            .setVisibility(View.GONE);

                    View label = layout.findViewById(R.id.label);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Without a countdown, the label is centred.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    label.setLayoutParams(params);
                    label.requestLayout();
                }
            }
        };

        // The position number comes from AdPositionCounterHelper, keyed by this layout's hash code
        // and nativeAd, and is sent as infotoad_ followed by that number.
        int position = AdPositionCounterHelper.getPositionCount(String.valueOf(layout.hashCode()), nativeAd);

        // onLoad and onDismiss are handed to the Ad, and onLoad performs the display steps above.
        new Ad(findViewById(R.id.ad_overlay), onLoad, onDismiss)
                .setReferred("internal")
                .setPageType("trunk")
                .setSection(section)
                .setAdUnitId(id)
                .setPosition(String.format("infotoad_%d", position))
                .setAdSizes(Arrays.asList(new AdSize(300, 250)))
                .load();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCanCommitFragmentTransactions = false;
    }

    public boolean canCommitFragmentTransactions() {
        return mCanCommitFragmentTransactions;
    }

    /**
     * Returns the {@link Main} activity behind the passed
     * context, either the context itself or its base context.
     *
     * @param context The context.
     * @return The {@link Main} instance, or null if none is found.
     */
    public static Main fromContext(Context context) {
        if (context == null)
            return null;

        try {
            return (Main) context;
        } catch (ClassCastException e) {
            // A context that is neither a Main nor a wrapper around one ends in a caught
            // exception, and the method returns null.
            try {
                return (Main) ((ContextWrapper) context).getBaseContext();
            } catch (Exception ignored) {
            }
        }

        return null;
    }
}
