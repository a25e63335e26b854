/*
 * Builds one Ad Manager banner, targets it with page data and user segments, and places it inside
 * the ad_container of a given layout. Callers construct it with the layout and optional callbacks,
 * chain setters to record targeting values, then call load. load looks up the current user,
 * fetches segments for that user id, and only then builds and requests the ad in buildAd. The
 * listener passes the result on: on success the banner goes into the container and the layout is
 * shown, and on failure the layout is hidden. Targeting should be set before load, because buildAd
 * reads the fields only when segments arrive.
 */
package com.ixdavio.android.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralsabex.nativecore.User;
import com.ralsabex.nativecore.helpers.AltetraHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixdavio.android.BuildConfig;
import com.ixdavio.android.R;

import java.util.List;

public class Ad {
    private static final String LOG_TAG = "AdLog";
    private AdManagerAdView mAd;
    private String mSection;
    private String mSubsection;
    private String mContentId;
    private String mContentType;
    private String mReferred;
    /**
     * Either set by the caller or filled in by buildAd from the section, so later log lines and
     * the debug menu see the unit actually requested.
     */
    private String mAdUnitId;
    private String mPosition;
    private List<String> mTopics;
    private List<String> mAuthors;
    private String mAdPromo;
    private String mPageType;
    private ViewGroup mAdContainer;
    private Runnable mSuccessCallback;
    private Runnable mErrorCallback;
    /**
     * Null means buildAd falls back to BANNER plus LARGE_BANNER.
     */
    private List<AdSize> mAdSizes = null;
    /**
     * Outer layout whose visibility reflects the ad result; mAdContainer is looked up inside it.
     */
    private View mAdView;

    public Ad(View adView) {
        this(adView, null, null);
    }

    /**
     * A null view returns early and leaves every field unset. Otherwise the container is emptied
     * so that no earlier views stay shown while the new ad loads.
     */
    public Ad(View adView, Runnable success, Runnable error) {
        if (adView == null) return;

        mAdView = adView;
        mAdContainer = mAdView.findViewById(R.id.ad_container);
        mAdContainer.removeAllViews();

        mSuccessCallback = success;
        mErrorCallback = error;
    }

    public Ad setSection(String section) {
        mSection = section;
        return this;
    }

    public Ad setSubsection(String subsection) {
        mSubsection = subsection;
        return this;
    }

    public Ad setContentId(String contentId) {
        mContentId = contentId;
        return this;
    }

    public Ad setContentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    public Ad setPageType(String pageType) {
        mPageType = pageType;
        return this;
    }

    public Ad setReferred(String referred) {
        mReferred = referred;
        return this;
    }

    public Ad setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
        return this;
    }

    public Ad setPosition(String position) {
        mPosition = position;
        return this;
    }

    public Ad setTopics(List<String> topics) {
        mTopics = topics;
        return this;
    }

    public Ad setAuthors(List<String> authors) {
        mAuthors = authors;
        return this;
    }

    public Ad setAdPromo(String adPromo) {
        mAdPromo = adPromo;
        return this;
    }

    public Ad setAdSizes(List<AdSize> adSizes) {
        mAdSizes = adSizes;
        return this;
    }

    public void load() {
        // uid stays null when there is no current user, and segments are still requested with that
        // null id; the lambda's null return carries no result.
        User.current(user -> {
            String uid = null;
            if (user != null) uid = user.getUID();

            AltetraHelper.getUserSegments(mAdView.getContext(), uid, new AltetraHelper.SegmentsCallback() {
                @Override
                public void onSegments(List<String> segments) {
                    // The request is built only inside the segments callback, so targeting fields
                    // are read at that moment, not when load was called.
                    buildAd(mAdView.getContext(), segments);
                }
            });

            return null;
        });
    }

    private void buildAd(Context context, List<String> segments) {
        mAd = new AdManagerAdView(context);
        AdManagerAdRequest.Builder adBuilder = new AdManagerAdRequest.Builder();

        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Ad.this.onAdLoadedInternal();
            }

            @Override
            public void onAdFailedToLoad(final LoadAdError adError) {
                Ad.this.onAdFailedToLoadInternal(adError);
            }
        };

        mAd.setAdListener(listener);
        adBuilder.addCustomTargeting("environment", context.getString(R.string.key_dfp_env));
        adBuilder.addCustomTargeting("srcProd", "app:news-site.example:mobile:smartphone:android");

        // A null segment list just omits the cxsegments key instead of sending an empty value.
        if (segments != null) {
            adBuilder.addCustomTargeting("cxsegments", segments);
        }

        // Each targeting key is added only when its field is non-null, so unset setters send
        // nothing.
        if (mSection != null) adBuilder.addCustomTargeting("section", mSection);
        if (mSubsection != null) adBuilder.addCustomTargeting("subsection", mSubsection);
        if (mContentId != null) adBuilder.addCustomTargeting("contentId", mContentId);
        if (mPageType != null) adBuilder.addCustomTargeting("pageType", mPageType);
        if (mReferred != null) adBuilder.addCustomTargeting("referred", mReferred);
        if (mContentType != null) adBuilder.addCustomTargeting("contentType", mContentType);
        if (mAdPromo != null) adBuilder.addCustomTargeting("adpromo", mAdPromo);
        if (mTopics != null) adBuilder.addCustomTargeting("topics", mTopics);
        if (mAuthors != null) adBuilder.addCustomTargeting("author", mAuthors);

        // An explicit unit id wins. Without one, the unit is derived from the section; with
        // neither, no unit id is set. Example: section "/Deportes" maps to "deportes", giving
        // "/NETWORK_CODE/news-site.example/deportes/app_footer".
        if (mAdUnitId != null) {
            mAd.setAdUnitId(mAdUnitId);
        } else if (mAdUnitId == null && mSection != null) {
            String prodAdUnit =
                    String.format("/NETWORK_CODE/news-site.example/%s/app_footer", Ad.sectionForDfp(mSection));

            Log.d(LOG_TAG, String.format("prodAdUnit: %s", prodAdUnit));

            // Test builds swap in the test unit from resources, though the production path is
            // still logged above.
            if (BuildConfig.DFP_TEST)
                mAdUnitId = context.getString(R.string.key_dfp_scroller_test);
            else
                mAdUnitId = prodAdUnit;

            mAd.setAdUnitId(mAdUnitId);
        }

        Log.d(LOG_TAG, String.format("Ad unit: %s, section: %s", mAdUnitId, mSection));

        // Guess type of ad
        if (mPosition != null) {
            adBuilder.addCustomTargeting("position", mPosition);
        } else if (mAdUnitId != null && mAdUnitId.endsWith("app_footer")) {
            // With no explicit position, any unit ending in app_footer (every derived production
            // unit) is tagged as footer.
            adBuilder.addCustomTargeting("position", "footer");
        }
        if (mAdSizes != null) {
            // Caller-supplied sizes are copied into the array form the view expects.
            mAd.setAdSizes(
                    mAdSizes.toArray(new AdSize[mAdSizes.size()])
            );
        } else {
            mAd.setAdSizes(
                    AdSize.BANNER,
                    AdSize.LARGE_BANNER
            );
        }

        mAd.loadAd(adBuilder.build());
    }

    /**
     * Runs when the request succeeds. The container is cleared again before adding, so it holds
     * only this ad view, and the success callback runs after the layout is visible.
     */
    private void onAdLoadedInternal() {
        Log.d(LOG_TAG, String.format("Showing new ad for %s", mAdUnitId));

        mAdContainer.removeAllViews();
        mAdContainer.addView(mAd);

        mAdView.getId();
        mAdView.setVisibility(View.VISIBLE);

        // The long-press debug menu is attached only when the ads_debugging resource flag is true,
        // and it opens for the unit id resolved in buildAd.
        if (mAdView.getContext().getResources().getBoolean(R.bool.ads_debugging)) {
            mAdView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MobileAds.openDebugMenu(v.getContext(), mAdUnitId);

                    return true;
                }
            });
        }

        if (mSuccessCallback != null) mSuccessCallback.run();
    }

    private void onAdFailedToLoadInternal(LoadAdError adError) {
        // Only the numeric error code is logged, with the resolved unit id.
        Log.d(LOG_TAG, String.format("ad error for %s: %d", mAdUnitId, adError.getCode()));

        // Hiding and the error callback are queued on the layout's message queue, so they run after
        // the listener call has returned (the failed ad view is never attached, so it has no queue).
        mAdView.post(new Runnable() {
            @Override
            public void run() {
                mAdView.setVisibility(View.GONE);

                if (mErrorCallback != null) mErrorCallback.run();
            }
        });
    }

    /**
     * Strips one leading and one trailing slash, removes spaces and lowercases. For example
     * "/Deportes/" gives "deportes". Inner slashes are kept, and null or empty input gives an
     * empty string.
     */
    public static String parseSection(String section) {
        String parsed = "";
        if (section == null || section.isEmpty()) return parsed;

        String trimmed = section;
        if (trimmed.startsWith("/")) trimmed = trimmed.substring(1);
        if (trimmed.endsWith("/")) trimmed = trimmed.substring(0, trimmed.length() - 1);

        parsed = trimmed.replaceAll(" ", "").toLowerCase();

        Log.d(LOG_TAG, String.format("parseSection(%s) -> %s", section, parsed));

        return parsed;
    }

    /**
     * Maps a section to one of the listed path segments used in ad unit paths, defaulting to
     * "general". Because parseSection removes spaces but adds no hyphens, "/Estilos De Vida/"
     * becomes "estilosdevida", which matches nothing and yields "general".
     */
    public static String sectionForDfp(String section) {
        if (section == null || section.isEmpty()) return "general";

        String sections[] = {
                "brandshare", "brandstudio", "brandstudio-publishing-partner", "concursos",
                "contactanos", "deportes", "entretenimiento", "estilos-de-vida", "faq",
                "fotogalerias", "general", "home", "horoscopo", "noticias", "opinion", "programas",
                "quienessomos", "resumen", "shows", "suplementos", "terminos", "topicos",
                "ultimas-noticias", "videos"
        };

        section = parseSection(section);

        // The match is exact and case-sensitive, so it relies on parseSection having lowercased
        // the input.
        for (String knownSection : sections) {
            if (section.equals(knownSection)) return knownSection;
        }

        return "general";
    }
}
