package com.ixdavio.android.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.ixdavio.android.R;
import com.ixdavio.android.activities.Main;
import com.ixdavio.android.views.AdScrollerImage;
import com.ralsabex.nativecore.User;
import com.ralsabex.nativecore.helpers.AltetraHelper;

import java.util.List;

/**
 * Scroll-to-reveal ad: loads one ad of the scroller custom format, draws its picture in the
 * AdScrollerImage that lies behind the list, and opens the adapter's reveal row (a see-through gap)
 * to the picture's height. With no ad the row stays closed.
 */
public class AdScrollerHelper {
    private static final String TAG = "AdScroller";

    /** A list adapter that holds one reveal row. */
    public interface Adapter {
        /** size: width, then height of the revealed picture. */
        void setAdReveal(int[] size, String url, View.OnClickListener click);

        /** Position of the reveal row, -1 when the list has none. */
        int getAdRevealPos();
    }

    /** The reveal row: as high as the picture behind it; 0 or 1 px keeps it closed. */
    public static class AdRevealVH extends RecyclerView.ViewHolder {

        public AdRevealVH(View v) {
            super(v);
        }

        public void bind(String url, int width, int height, View.OnClickListener click, int pos) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = height > 1 ? height : 0;
            itemView.setLayoutParams(params);
            itemView.setOnClickListener(click);
            Log.d(TAG, String.format("reveal row %d: %dx%d, %s", pos, width, params.height, url));
        }
    }

    private final Main mActivity;
    private final AdScrollerImage mImage;
    private final Adapter mAdapter;
    private final RecyclerView mList;
    private int mAdapterAdPos = -1;
    private String mSection;
    private String mContentType;
    private String mContentId;
    private String mPageType;
    private String mPosition;
    private String mAdUnitId;
    private String mAdPromo;

    public AdScrollerHelper(Main activity, AdScrollerImage image, Adapter adapter, RecyclerView list) {
        mActivity = activity;
        mImage = image;
        mAdapter = adapter;
        mList = list;
    }

    public void setAdapterAdPos(int pos) {
        mAdapterAdPos = pos;
    }

    public void setSection(String section) {
        mSection = section;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public void setPageType(String pageType) {
        mPageType = pageType;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdPromo(String adPromo) {
        mAdPromo = adPromo;
    }

    /**
     * Nothing is requested when the list has no reveal row or there is no view to draw in. As in
     * Ad, the request waits for the user's segments.
     */
    public void load() {
        if (mAdapterAdPos < 0 || mImage == null || mAdUnitId == null) return;

        final Context context = mImage.getContext();
        User.current(user -> {
            String uid = user != null ? user.getUID() : null;
            AltetraHelper.getUserSegments(context, uid, segments -> loadAd(context, segments));
            return null;
        });
    }

    private void loadAd(Context context, List<String> segments) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        builder.addCustomTargeting("environment", context.getString(R.string.key_dfp_env));
        builder.addCustomTargeting("srcProd", "app:news-site.example:mobile:smartphone:android");
        if (segments != null) builder.addCustomTargeting("cxsegments", segments);
        if (mSection != null) builder.addCustomTargeting("section", mSection);
        if (mContentType != null) builder.addCustomTargeting("contentType", mContentType);
        if (mContentId != null) builder.addCustomTargeting("contentId", mContentId);
        if (mPageType != null) builder.addCustomTargeting("pageType", mPageType);
        if (mPosition != null) builder.addCustomTargeting("position", mPosition);
        if (mAdPromo != null) builder.addCustomTargeting("adpromo", mAdPromo);

        new AdLoader.Builder(context, mAdUnitId)
                .forCustomFormatAd(context.getString(R.string.key_dfp_scroller_template), this::show, null)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.d(TAG, String.format("no scroller ad for %s: %s", mAdUnitId, error));
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build())
                .build()
                .loadAd(builder.build());
    }

    /** The picture is the Gif asset when there is one, else the Image asset. */
    private void show(NativeCustomFormatAd ad) {
        Context context = mImage.getContext();
        String imageKey = context.getString(R.string.key_dfp_scroller_key_img);
        CharSequence gif = ad.getText(context.getString(R.string.key_dfp_scroller_key_gif));
        NativeAd.Image image = ad.getImage(imageKey);
        CharSequence url = ad.getText(context.getString(R.string.key_dfp_scroller_key_url));

        String src = null;
        if (gif != null && gif.length() > 0) src = gif.toString();
        else if (image != null && image.getUri() != null) src = image.getUri().toString();
        if (src == null) return;

        final String clickUrl = url != null ? url.toString() : null;
        final View.OnClickListener click = v -> ad.performClick(imageKey);
        mImage.setImage(String.format("<img src=\"%s\"/>", src), (width, height) -> {
            if (mActivity == null || mActivity.isFinishing()) return;
            // The list may show a newer adapter by now (Home builds one on each refresh): that one opens its row.
            Adapter shown = mList != null && mList.getAdapter() instanceof Adapter ? (Adapter) mList.getAdapter() : mAdapter;
            shown.setAdReveal(new int[]{width, height}, clickUrl, click);
        });
        ad.recordImpression();
    }
}
