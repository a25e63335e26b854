// Stand-in for Google Mobile Ads (com.google.android.gms.ads): Maven Central serves only
// play-services-ads[-lite] shells without this public API (their play-services-ads-api is absent).
// There is no ad network here: each request is asked of the stand-in server (POST <server>ads with the
// ad unit, the asked sizes or the custom format id, and the targeting), off the main thread; what it
// serves fills the ad, its 404 is "no fill". Listeners are called on the main thread.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class AdManagerAdView extends FrameLayout {
    private AdListener listener;
    private String adUnitId;
    private AdSize[] adSizes;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void loadAd(AdManagerAdRequest request) {
        JSONArray sizes = new JSONArray();
        for (AdSize size : adSizes) sizes.put(size.toString());
        AdRequest.ask("banner " + Arrays.toString(adSizes), adUnitId, "sizes", sizes, request, listener, this::show);
    }

    /**
     * The served banner: a plain view of the served size ("WxH" in dp; a negative side fills the width or
     * wraps the word), one solid colour, with the word "Anuncio".
     */
    private void show(JSONObject answer) {
        String[] size = answer.optString("size").split("x");
        float density = getResources().getDisplayMetrics().density;
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        TextView banner = new TextView(getContext());
        banner.setText("Anuncio");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.parseColor(answer.optString("color", "#424242")));
        removeAllViews();
        addView(banner, new LayoutParams(width > 0 ? Math.round(width * density) : LayoutParams.MATCH_PARENT,
                height > 0 ? Math.round(height * density) : LayoutParams.WRAP_CONTENT));
    }
}
