/*
 * Drives the home screen: it fetches the home sections, renders them through a new HomeAdapter and
 * layers ads, video rows and a special alert onto that adapter. onCreate binds the views, may
 * launch onboarding, starts the first fetch, sends analytics after a short delay, and handles an
 * optional login or register screen request. Each successful refreshData calls refreshUI, which
 * loads the footer banner once and the scroll-reveal ad once, then fetches videos, then shows,
 * then the special alert. onResume refetches when the stored timestamp is more than ten minutes
 * old and reloads any ads already set up. A failed fetch opens a retry dialog that calls
 * refreshData again.
 */
package com.ixdavio.android.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsabex.nativecore.AnalyticsWrapper;
import com.ralsabex.nativecore.Mvp;
import com.ralsabex.nativecore.User;
import com.ralsabex.nativecore.helpers.AltetraHelper;
import com.ralsabex.nativecore.helpers.GalrerelHelper;
import com.ralsabex.nativecore.models.mvp.MvpListModel;
import com.ralsabex.nativecore.models.mvp.VideoModel;
import com.ixdavio.android.BuildConfig;
import com.ixdavio.android.R;
import com.ixdavio.android.home.HomeAdapter;
import com.ixdavio.android.home.SpecialAlertModel;
import com.ixdavio.android.home.SpecialVH;
import com.ixdavio.android.models.HomeResponseModel;
import com.ixdavio.android.models.HomeSection;
import com.ixdavio.android.onboarding.Onboarding;
import com.ixdavio.android.services.PrimeraHora;
import com.ixdavio.android.utils.Ad;
import com.ixdavio.android.utils.AdScrollerBannerShow;
import com.ixdavio.android.utils.AdScrollerHelper;
import com.ixdavio.android.utils.AdUnitHelper;
import com.ixdavio.android.utils.GADimensionHelper;
import com.ixdavio.android.views.AdScrollerImage;
import com.ixdavio.android.views.HomeToolbar;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends Main {

    /**
     * Request code passed by startAnotherActivity to startActivityForResult.
     */
    public static final int REQUEST_HOME = 1234;
    public static final String EXTRA_USER_SCREEN = "extra_user_screen";
    public static final String PREF_OVERLAY_AD = "overlay_ad";
    /**
     * Intent extra that defaults to true, so the location is saved on creation unless a caller
     * passes false.
     */
    public static final String KEY_TRACK_ALTETRA = "track_altetra";

    /**
     * Preference key for the time of the last refresh made from onResume.
     */
    private static final String PREF_SHOULD_REFRESH_TIMESTAMP = "home_should_refresh_timestamp";

    private AnalyticsWrapper analytics;
    private View mAdBannerLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mList;
    private HomeAdapter adapter;
    private List<HomeSection> homeData;
    private AdScrollerImage mAdScrollToReveal;
    private Ad bottomBanner;
    private HomeToolbar mToolbar;
    private ViewGroup specialAlertContainer;
    /**
     * Becomes true in loadAdScroll. Until the first refreshUI it is false, so onResume does not
     * try to load the scroller before an adapter exists.
     */
    private boolean mAdScrollLoaded;
    private AdScrollerBannerShow mBannerShow;
    /**
     * 10 × 60 × 1000 = 600,000 ms, which is ten minutes.
     */
    private static final long SHOULD_REFRESH_TIME = 10 * 60 * 1000;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        getViews();
        // Onboarding opens whenever this flag is missing or true, on top of Home.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_onboarding_3_20", true)) {
            startActivity(new Intent(this, Onboarding.class));
        }

        analytics = new AnalyticsWrapper(this);
        // refreshData needs getViews to have run, because it turns on mSwipeRefreshLayout at once.
        refreshData();

        if (getIntent().getBooleanExtra(KEY_TRACK_ALTETRA, true))
            AltetraHelper.saveLocation(this, "http://www.news.example");

        // Analytics and page tracking run 500 ms after creation on the main looper.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                GADimensionHelper dimensionHelper = new GADimensionHelper(Home.this, analytics);
                dimensionHelper.setUrl("https://www.news.example");
                dimensionHelper.setSection("home");
                dimensionHelper.populate();
                analytics.screen("Home");
            
                // GalrerelPress
                new GalrerelHelper(Home.this).url("/", null, null);
            }
        }, 500);

        handleUserScreen();
    }

    /**
     * The extra names a user screen to open. The two known screen ids map to "Login" and
     * "Registration" events, sent only when the callback receives a non-null account. Any other id
     * opens the screen but sends no event, and the callback returns null as its result.
     */
    private void handleUserScreen() {
        String userScreen = getIntent().getStringExtra(EXTRA_USER_SCREEN);
        if (userScreen == null) return;

        new User(this).screenSet(userScreen, "android.news.example", account -> {
            if (account != null) {
                String eventSuffix = null;
                switch (userScreen) {
                    case "gigya-login-screen": eventSuffix = "Login"; break;
                    case "gigya-register-screen": eventSuffix = "Registration"; break;
                }
                if (eventSuffix != null) {
                    AnalyticsWrapper analytics = new AnalyticsWrapper(Home.this);
                    analytics.event("Gigya_Auth", "Type", eventSuffix);
                    analytics.event("NTG account", eventSuffix.toLowerCase(), "success");
                }
            }
            return null;
        });
    }

    /**
     * refreshUI calls this only while bottomBanner is null, so the banner is built once and later
     * reloaded from onResume.
     */
    public void showInlineAd() {
        bottomBanner = new Ad(mAdBannerLayout)
                .setSection("home")
                .setReferred("internal")
                .setPageType("trunk");

        // Builds with DFP_TEST use the test footer unit instead of the home footer unit.
        int key = BuildConfig.DFP_TEST ? R.string.key_dfp_unit_test_footer : R.string.key_dfp_unit_home_footer;
        bottomBanner.setAdUnitId(getString(key));
        bottomBanner.load();
    }

    private void getViews() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.refreshMenu(getSupportFragmentManager(), findViewById(R.id.app_bar_layout));
        specialAlertContainer = findViewById(R.id.special_alert_container);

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

        mAdBannerLayout = findViewById(R.id.ad_inline_layout);
        mAdScrollToReveal = findViewById(R.id.ad_scroll_to_reveal);
    }

    /**
     * The spinner is turned on before the request. Success turns it off and rebuilds the UI, while
     * a failure turns it off and shows a dialog whose retry action calls this method again.
     */
    private void refreshData() {
        Callback<HomeResponseModel> callback = new Callback<HomeResponseModel> () {

            @Override public void onFailure(Call<HomeResponseModel> call, Throwable t) {
                t.printStackTrace();
                if (isFinishing()) return;
                mSwipeRefreshLayout.setRefreshing(false);

                final Runnable repeat = new Runnable() {
                    @Override public void run() {
                        refreshData();
                    }
                };
                // The dialog gets the status code and URL of the last request, which the API
                // client stores in static fields.
                showNetworkErrorDialog(PrimeraHora.lastStatusCode, PrimeraHora.lastRequestedUrl, repeat);
            }

            @Override public void onResponse(Call<HomeResponseModel> call, Response<HomeResponseModel> response) {
                if (isFinishing()) return;

                Log.d("DEBUG", String.format("%s", response));

                HomeResponseModel home = response.body();
                if (home == null) {
                    // A null body (any unsuccessful HTTP response under Retrofit) is sent through
                    // the same failure path and retry dialog.
                    onFailure(call, new Exception("null result"));
                    return;
                }

                homeData = home.sections;
                mSwipeRefreshLayout.setRefreshing(false);
                refreshUI();
            }
        };
        mSwipeRefreshLayout.setRefreshing(true);
        new PrimeraHora().api(this).home("{}").enqueue(callback);
    }

    private void loadAdScroll() {
        Log.d("Ads", "Loading adScroller...");

        // The flag is set before loading, so every later onResume reloads the scroller even if
        // this load fails.
        mAdScrollLoaded = true;
        
        // It needs the current adapter, so it must run after refreshUI has created one.
        AdScrollerHelper helper = new AdScrollerHelper(this, mAdScrollToReveal, adapter, mList);
        helper.setAdapterAdPos(adapter.getAdRevealPos());
        helper.setSection("home");
        helper.setContentType("news");
        helper.setPageType("trunk");
        helper.setPosition("scroller");
        if (BuildConfig.DFP_TEST)
            helper.setAdUnitId(getString(R.string.key_dfp_scroller_test));
        else
            helper.setAdUnitId(AdUnitHelper.id(this, "home", "app_scroll"));
        helper.load();
    }

    private void refreshUI() {
        // Only the first refresh builds the banner.
        if (bottomBanner == null) showInlineAd();

        // Each refresh replaces the adapter. Later video, show and alert callbacks read the
        // adapter field when they complete, so they update whichever adapter is current then.
        adapter = new HomeAdapter(homeData);

        adapter.setAdRevealStartListener(new Runnable() {
            @Override
            public void run() {
                if (mList == null) return;
                // The null check guards against mList being unset when the reveal starts.
                // The listener of an earlier refresh is replaced, not kept alongside.
                if (mBannerShow != null) mList.removeOnScrollListener(mBannerShow);
                // The banner-show listener is tied to the adapter current when the reveal starts.
                mBannerShow = new AdScrollerBannerShow(adapter, mAdBannerLayout);
                mList.addOnScrollListener(mBannerShow);
            }
        });
        mList.setAdapter(adapter);

        // The first load of the scroller happens here. Later loads happen from onResume.
        if (!mAdScrollLoaded) loadAdScroll();

        // Videos and shows are chained: getVideos calls getShows in both its success and failure
        // paths.
        getVideos();
        getSpecialAlert();
    }

    /**
     * Requests up to four items. An empty or null result is routed to onFailure, which only logs,
     * so the shows row is left unchanged.
     */
    private void getShows() {
        Callback callback = new Callback<MvpListModel<VideoModel>>() {
            @Override public void onFailure(Call<MvpListModel<VideoModel>> call, Throwable t) {
                t.printStackTrace();
            }
            @Override public void onResponse(Call<MvpListModel<VideoModel>> call, Response<MvpListModel<VideoModel>> response) {
                MvpListModel<VideoModel> list = response.body();
                if (list == null || list.items == null || list.items.size() <= 0) {
                    onFailure(call, new Exception("null response received"));
                    return;
                }
                adapter.shows(list.items);
            }
        };
        new Mvp().api(this).categoryVideos("primerahora", "programas", 4).enqueue(callback);
    }

    private void getVideos() {
        Callback callback = new Callback<MvpListModel<VideoModel>>() {
            @Override public void onFailure(Call<MvpListModel<VideoModel>> call, Throwable t) {
                t.printStackTrace();
                // Shows are still requested when videos fail.
                getShows();
            }
            @Override public void onResponse(Call<MvpListModel<VideoModel>> call, Response<MvpListModel<VideoModel>> response) {
                MvpListModel<VideoModel> list = response.body();
                if (list == null || list.items == null || list.items.size() <= 0) {
                    onFailure(call, new Exception("null response received"));
                    return;
                }
                adapter.videos(list.items);

                getShows();
            }
        };
        // Requests up to four videos from the listed category ids.
        new Mvp().api(this).videos("primerahora", 4, "categories", Arrays.asList(243, 237, 340, 241, 355, 357)).enqueue(callback);
    }

    private void startAnotherActivity(Intent intent) {
        startActivityForResult(intent, REQUEST_HOME);
    }

    @Override protected void onResume() {
        super.onResume();

        // sSharedPrefs is inherited from Main. A missing timestamp reads as 0, so the first resume
        // always refetches and stores the current time. After that, a refetch happens only when
        // more than 600,000 ms have passed.
        long lastRefreshed = sSharedPrefs.getLong(PREF_SHOULD_REFRESH_TIMESTAMP, 0);
        if (System.currentTimeMillis() - lastRefreshed > SHOULD_REFRESH_TIME) {
            sSharedPrefs.edit().putLong(PREF_SHOULD_REFRESH_TIMESTAMP, System.currentTimeMillis()).apply();
            refreshData();
        }
        mToolbar.refreshAlerts();
        mToolbar.refreshOfferButton();

        AltetraHelper.saveLocationSilently(this, "http://www.news.example");

        // The banner and scroller are reloaded only after refreshUI has created them.
        if (bottomBanner != null) {
            bottomBanner.load();
        }

        if (mAdScrollLoaded) {
            loadAdScroll();
        }
    }

    /**
     * Builds a support email prefilled with app, OS, device and carrier details. It returns early
     * if no installed app handles the mailto intent.
     */
    private void sendSupportEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@news.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.home_menu_email_us_subject));
        if (intent.resolveActivity(getPackageManager()) == null) return;

        String template = getString(R.string.support_mail_tmpl);
        String unavailable = getString(R.string.support_mail_unavailable);

        String versionName;
        // versionCode stays -1, and versionName becomes the "unavailable" text, when the package
        // lookup fails.
        int versionCode = -1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = unavailable;
        }

        String carrier = unavailable;
        try {
            // Any failure to read the carrier keeps the "unavailable" text.
            carrier = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Look up the name of the running SDK level among the VERSION_CODES constants
        String osName = null;
        // The first public VERSION_CODES constant whose value equals the running SDK_INT supplies
        // the name. If none matches, Build.VERSION.CODENAME is used instead.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    osName = field.getName();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The template must take six arguments in this order: version name, version code, OS name
        // and release, SDK level, device, and carrier.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(template,
                versionName,
                versionCode,
                (osName == null ? Build.VERSION.CODENAME : osName) + " " + Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT,
                Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL,
                carrier));
        startAnotherActivity(intent);
    }

    private void getSpecialAlert() {
        SpecialAlertModel.fetch(this, new SpecialAlertModel.OnFetchCallback() {
            @Override public void onFetch(SpecialAlertModel model) {
                // A null model leaves any alert already shown in place.
                if (model == null) return;
                setSpecialAlert(model);
            }
        });
    }

    private void setSpecialAlert(SpecialAlertModel model) {
        // Old views are cleared first, so repeated refreshes don't stack alerts.
        specialAlertContainer.removeAllViews();
        // Inflating with the container but attachToRoot false applies its layout params, and the
        // view is attached only after binding.
        View root = LayoutInflater.from(this).inflate(R.layout.home_special, specialAlertContainer, false);
        new SpecialVH(root).bind(model);
        specialAlertContainer.addView(root);
    }
}
