/*
 * Builds and loads a single Ad Manager banner view with custom key-value targeting. Callers
 * configure an instance through chained setters (ad unit id, ad type, smart sizing, targeting
 * lists, listener) and then call load. load chooses the ad sizes, attaches a listener adapter, and
 * sends a request assembled by getAdRequest. sEnvironment and sPublisher are copied into each
 * instance's targeting map by its constructor, so they must be set before construction; sSrcProd
 * is read on every request. parseSection and normalizeAuthorName are standalone formatters for
 * targeting values.
 */
package com.ralsabex.nativecore.helpers;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DFPHelper {
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_OVERLAY = 2;

    public static final String CONTENT_TYPE_VIDEO = "video";
    public static final String CONTENT_TYPE_GALLERY = "gallery";
    public static final String CONTENT_TYPE_NEWS = "news";

    public static final String REFERRED_DIRECT = "direct";
    public static final String REFERRED_INTERNAL = "internal";
    public static final String REFERRED_SOCIAL = "social";
    public static final String REFERRED_PUSH = "push";

    public static final String PAGE_TYPE_LEAF = "leaf";
    public static final String PAGE_TYPE_TRUNK = "trunk";

    public static final String RANKING_G = "G";
    public static final String RANKING_NC17 = "NC17";
    public static final String RANKING_PG = "PG";
    public static final String RANKING_MA = "MA";
    public static final String RANKING_R = "R";

    public static final String POSITION = "position";

    private static final String TAG = "DFPHelper";
    /**
     * Created once in the constructor and reused on every load; the listener callbacks receive
     * this same view.
     */
    private AdManagerAdView mAdView;
    private int mAdType;
    private boolean mSmartAdEnabled = false;
    /**
     * Holds single-valued targeting. Entries whose value is null or empty are kept here but
     * skipped when a request is built, so setting a key to "" keeps it out of requests.
     */
    private HashMap<String, String> mTargetting;
    private List<String> mTopics;
    private List<String> mAuthors;
    /**
     * Starts empty in the constructor and is sent under the "cxsegments" key.
     */
    private List<String> mSegments;
    private String mAdUnitId;
    private Listener mListener;

    /**
     * Set just before loadAd and read in onAdLoaded to report the load time.
     */
    private long mTimestampLoadStart;

    public static String sEnvironment;
    public static String sSrcProd;
    public static String sPublisher;

    public static boolean sDebug;

    public DFPHelper(Context context) {
        mAdView = new AdManagerAdView(context);
        mTargetting = new HashMap<>();
        mTargetting.put("environment", sEnvironment);
        mTargetting.put("publisher",sPublisher);
        mSegments = new ArrayList<>();
    }

    public void load() {
        load(null);
    }

    /**
     * With null sizes, the sizes come from mAdType; an unknown type, including 0 when setAdType
     * was never called, leaves the view's sizes untouched. Sizes are applied before the ad unit
     * check, so a missing id still changes the view but sends no request.
     */
    public void load(AdSize[] adSizes) {
        if (adSizes == null) {
            switch (mAdType) {
                case TYPE_BANNER:
                    if (!mSmartAdEnabled)
                        mAdView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER);
                    else
                        mAdView.setAdSizes(AdSize.SMART_BANNER);
                    break;

                case TYPE_OVERLAY:
                    if (!mSmartAdEnabled)
                        mAdView.setAdSizes(AdSize.BANNER, new AdSize(320, 250), new AdSize(320, 350));
                    else
                        mAdView.setAdSizes(AdSize.SMART_BANNER);
                    break;
            }
        } else {
            mAdView.setAdSizes(adSizes);
        }

        if (mAdUnitId == null || mAdUnitId.isEmpty()) {
            Log.e(TAG, "Missing adUnitId, please call #setAdUnitId(String value).");
            return;
        }

        Log.d(TAG, String.format("adUnitId: %s", mAdUnitId));

        // Smart mode also replaces sizes that the caller passed in explicitly.
        if (mSmartAdEnabled)
            mAdView.setAdSizes(AdSize.SMART_BANNER);

        mAdView.setAdUnitId(mAdUnitId);

        // The adapter is attached only when a listener is set at load time; it reads mListener
        // when each callback fires.
        if (mListener != null)
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    String error = "UNKNOWN";

                    // Names the four common error codes for the log; any other code is logged as
                    // "UNKNOWN" together with its number.
                    switch (loadAdError.getCode()) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            error = "ERROR_CODE_INTERNAL_ERROR";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            error = "ERROR_CODE_INVALID_REQUEST";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            error = "ERROR_CODE_NETWORK_ERROR";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            error = "ERROR_CODE_NO_FILL";
                            break;
                    }

                    Log.e(TAG, String.format("ad error: %s (%d)", error, loadAdError.getCode()));

                    mListener.onError(mAdView);
                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "Ad loaded");
                    mListener.onSuccess(mAdView);

                    // Milliseconds since the request, divided by 1000; for example, 1500 ms is
                    // logged as 1.5 seconds. The position comes from the "position" targeting key.
                    float time = (System.currentTimeMillis() - mTimestampLoadStart) / 1000.0f;
                    Log.i(TAG, String.format("Load time for %s in position %s: %f seconds",
                            mAdUnitId, mTargetting.get("position"), time));
                }

                @Override
                public void onAdClosed() {
                }
            });

        mTimestampLoadStart = System.currentTimeMillis();
        mAdView.loadAd(getAdRequest());
    }

    /**
     * Writes srcProd into the map, where it stays for later requests. The request then adds the
     * non-empty map entries, plus the list keys topics, author and cxsegments, each only when its
     * list has items.
     */
    private AdManagerAdRequest getAdRequest() {
        if (sSrcProd != null && !sSrcProd.isEmpty()) {
            mTargetting.put("srcProd", sSrcProd);
        }

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        for (Map.Entry<String,String> entry : mTargetting.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) continue;
            builder.addCustomTargeting(entry.getKey(), entry.getValue());
        }

        if (mTopics != null && mTopics.size() > 0)
            builder.addCustomTargeting("topics", mTopics);

        if (mAuthors != null && mAuthors.size() > 0)
            builder.addCustomTargeting("author", mAuthors);

        if (mSegments.size() > 0)
            builder.addCustomTargeting("cxsegments", mSegments);

        Log.d(TAG, String.format("Ad targetting:\n%s", mTargetting.entrySet()));

        return builder.build();
    }

    public DFPHelper setListener(Listener listener) {
        mListener = listener;
        return this;
    }

    public DFPHelper setAdType(int adType) {
        mAdType = adType;
        return this;
    }

    public DFPHelper enableSmartAd() {
        mSmartAdEnabled = true;
        return this;
    }

    public DFPHelper setCxSegments(List<String> segments) {
        mSegments = segments;
        return this;
    }

    public DFPHelper setTopics(List<String> topics) {
        mTopics = topics;
        return this;
    }

    public DFPHelper setAuthors(List<String> authors) {
        mAuthors = authors;
        return this;
    }

    public DFPHelper setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
        return this;
    }

    /**
     * Overwrites any existing value, including the environment and publisher values copied in by
     * the constructor. POSITION names the key that the load-time log reads.
     */
    public DFPHelper setCustomTargetting(String key, String value) {
        mTargetting.put(key, value);
        return this;
    }

    public static String parseSection(String section) {
        // Removes spaces and lowercases, for example "Top Stories" becomes "topstories"; null or
        // empty input gives "".
        return section != null && !section.isEmpty() ? section.replaceAll(" ","").toLowerCase() : "";
    }

    /**
     * NFD decomposition splits accented letters into base letters and combining marks, and the
     * marks are then removed. Spaces become hyphens, ".com" and every remaining dot are deleted,
     * and the result is lowercased; for example, "José M. Pérez" becomes "jose-m-perez".
     */
    public static String normalizeAuthorName(String name) {
        name = Normalizer.normalize(name, Normalizer.Form.NFD);
        name = name.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        name = name.replaceAll(" ", "-").replaceAll("\\.com", "").replaceAll("\\.", "").toLowerCase();

        return name;
    }

    /**
     * onSuccess is called after a successful load and onError after a failed one, both with the
     * helper's view.
     */
    public interface Listener {
        void onSuccess(AdManagerAdView adView);
        void onError(AdManagerAdView adView);
    }
}
