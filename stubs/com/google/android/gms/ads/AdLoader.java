// Stand-in for Google Mobile Ads (com.google.android.gms.ads): Maven Central serves only
// play-services-ads[-lite] shells without this public API (their play-services-ads-api is absent).
// There is no ad network here: each request is asked of the stand-in server (POST <server>ads with the
// ad unit, the asked sizes or the custom format id, and the targeting), off the main thread; what it
// serves fills the ad, its 404 is "no fill". Listeners are called on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdLoader {
    private final String adUnitId;
    private final String formatId;
    private final NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener;
    private final AdListener listener;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        formatId = b.formatId;
        loadedListener = b.loadedListener;
        listener = b.listener;
    }

    public void loadAd(AdManagerAdRequest request) {
        AdRequest.ask("custom format " + formatId, adUnitId, "format", formatId, request, listener, answer -> {
            if (loadedListener != null) loadedListener.onCustomFormatAdLoaded(new Served(answer));
        });
    }

    /** A served ad of the custom format: its text and image assets by name, as the stand-in server gave them. */
    private final class Served implements NativeCustomFormatAd {
        private final JSONObject texts;
        private final JSONObject images;

        Served(JSONObject answer) {
            texts = answer.optJSONObject("texts");
            images = answer.optJSONObject("images");
        }

        @Override
        public List<String> getAvailableAssetNames() {
            List<String> names = new ArrayList<>();
            for (Iterator<String> i = texts.keys(); i.hasNext(); ) names.add(i.next());
            for (Iterator<String> i = images.keys(); i.hasNext(); ) names.add(i.next());
            return names;
        }

        @Override
        public CharSequence getText(String assetName) {
            return texts.has(assetName) ? texts.optString(assetName) : null;
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            if (!images.has(assetName)) return null;
            final Uri uri = Uri.parse(images.optString(assetName));
            return new NativeAd.Image() {
                @Override
                public Uri getUri() {
                    return uri;
                }
            };
        }

        @Override
        public void performClick(String assetName) {
            Log.i(MobileAds.TAG, "performClick " + assetName + ": custom format " + formatId + " " + adUnitId);
        }

        @Override
        public void recordImpression() {
            Log.i(MobileAds.TAG, "recordImpression: custom format " + formatId + " " + adUnitId);
        }
    }

    public static class Builder {
        private final String adUnitId;
        private String formatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forCustomFormatAd(String formatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            this.formatId = formatId;
            this.loadedListener = loadedListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
