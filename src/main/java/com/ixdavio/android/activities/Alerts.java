/*
 * Loads the list of alert news items from the news API, shows them in a pull-to-refresh list or an
 * error or empty message, and remembers which alerts were listed. onCreate binds the views, starts
 * the first fetch and reports the screen to analytics. refreshData drives the cycle: it shows the
 * preloader, enqueues getAlerts, and on response or failure stops the spinners and picks between
 * onNoData and refreshUI. When a non-empty list is shown, markShowedAlerts adds a hash of each
 * title to a comma-joined string in default shared preferences. The toolbar action opens the
 * notification preferences.
 */
package com.ixdavio.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsabex.nativecore.AnalyticsWrapper;
import com.ralsabex.nativecore.Typefaces;
import com.ralsabex.nativecore.models.arc.PbMeta;
import com.ixdavio.android.R;
import com.ixdavio.android.adapters.AlertsAdapter;
import com.ixdavio.android.models.NewsModel;
import com.ixdavio.android.services.PrimeraHora;
import com.ixdavio.android.utils.GADimensionHelper;
import com.ixdavio.android.utils.General;
import com.ixdavio.android.utils.NotificationHelper;
import com.ixdavio.android.views.Preloader;
import com.ixdavio.android.views.TitleActionToolbar;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Alerts extends Main {

    public static final String KEY_ALERTS_READED = "alerts_readed";
    /**
     * Preference key whose value is the comma-joined MD5 hashes of every alert title that has been
     * listed on this screen.
     */
    public static final String KEY_ALERTS_SHOWED = "alerts_showed";
    public static final String SEPARATOR = ",";
    private AnalyticsWrapper analytics;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mList;
    private TextView mEmpty;
    /**
     * Last successful response body; it stays null until the first response with a body arrives.
     */
    private List<NewsModel> alerts;
    private Preloader mPreloader;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);

        // The views must be bound before refreshData, because its callbacks use
        // mSwipeRefreshLayout, mList and mEmpty.
        getViews();
        refreshData();
        analytics = new AnalyticsWrapper(this);
        GADimensionHelper dimensionHelper = new GADimensionHelper(this, analytics);
        HashMap<String, PbMeta> metas = new HashMap<>();
        metas.put("contentTitle", new PbMeta("Notification_Center"));
        metas.put("section", new PbMeta("alerts"));
        dimensionHelper.setMetas(metas);
        dimensionHelper.populate();
        analytics.screen("Notification_Center");
    }

    private void getViews() {
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                }
                );

        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.red));

        mList = findViewById(R.id.list);
        mList.setHasFixedSize(true);

        mList.setLayoutManager(new LinearLayoutManager(this));

        mEmpty = findViewById(R.id.empty);
        Typeface customFont = Typefaces.get(this, "Rude-Medium.otf");
        mEmpty.setTypeface(customFont);

        TitleActionToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.title.setText(R.string.alerts_title);
        toolbar.action(R.drawable.toolbar_settings, new Runnable() {
            @Override public void run() {
                config();
            }
        });
    }

    private void config() {
        new NotificationHelper(this).preferences();

        new AnalyticsWrapper(this).event("Notification_Center", "Action", "Preference");
    }

    private void refreshData() {
        // The preloader is created once and reused on every pull-to-refresh.
        if (mPreloader == null) mPreloader = new Preloader(this);
        mPreloader.show();

        getAlerts(this, new Callback<List<NewsModel>>() {

            @Override public void onFailure(Call<List<NewsModel>> call, Throwable t) {
                t.printStackTrace();
                // If the activity is closing, the callback returns without touching the views.
                if (isFinishing()) return;
                mSwipeRefreshLayout.setRefreshing(false);
                if (mPreloader != null) mPreloader.dismiss();
                Alerts.this.onNoData();
            }

            @Override public void onResponse(Call<List<NewsModel>> call, Response<List<NewsModel>> response) {
                if (isFinishing()) return;

                mSwipeRefreshLayout.setRefreshing(false);
                if (mPreloader != null) mPreloader.dismiss();

                List<NewsModel> news = response.body();

                // Under Retrofit an unsuccessful HTTP response has a null body, so it shows the
                // same error text as a network failure. An empty list instead reaches refreshUI
                // and shows the "empty" text.
                if (news == null) {
                    onNoData();
                } else {
                    alerts = news;
                    refreshUI();
                }
            }
        });
    }

    private void onNoData() {
        mList.setVisibility(View.GONE);
        mEmpty.setText(R.string.alerts_error);
        mEmpty.setVisibility(View.VISIBLE);
    }

    private void refreshUI() {
        if (alerts.size() > 0) {
            mEmpty.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            // A new adapter is built on each successful refresh rather than updating the old one.
            mList.setAdapter(new AlertsAdapter(alerts));
            // Alerts are marked only when the list is actually shown.
            markShowedAlerts();
        } else {
            mList.setVisibility(View.GONE);
            mEmpty.setText(R.string.alerts_empty);
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void markShowedAlerts() {
        if (alerts == null || alerts.size() < 1) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String showed = prefs.getString(KEY_ALERTS_SHOWED, "");
        String hash;

        for (NewsModel a : alerts) {
            hash = General.computeMD5Hash(a.title);

            // This is a substring test against the whole joined string, not a per-entry match.
            // Starting from "" with titles hashing to h1 and h2, the value becomes "h1,h2", and a
            // later refresh containing h1 again leaves it unchanged.
            if (!showed.contains(hash)) {
                if (showed.length() > 0) showed += SEPARATOR;
                showed += hash;
            }
        }

        // apply() writes the preference asynchronously.
        prefs.edit().putString(KEY_ALERTS_SHOWED, showed).apply();
    }

    /**
     * The request runs asynchronously, and the result or error reaches the given callback through
     * enqueue.
     */
    public static void getAlerts(Context context, Callback<List<NewsModel>> callback) {
        new PrimeraHora()
                .api(context)
                .alerts()
                .enqueue(callback);
    }
}
