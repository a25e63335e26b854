// Stand-in for Google Mobile Ads (com.google.android.gms.ads): Maven Central serves only
// play-services-ads[-lite] shells without this public API (their play-services-ads-api is absent).
// There is no ad network here: each request is asked of the stand-in server (POST <server>ads with the
// ad unit, the asked sizes or the custom format id, and the targeting), off the main thread; what it
// serves fills the ad, its 404 is "no fill". Listeners are called on the main thread.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle customTargeting;

    protected AdRequest(Bundle customTargeting) {
        this.customTargeting = customTargeting;
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    /**
     * What every load does here: asks the stand-in server for an ad of this unit (key and value: the asked
     * sizes or the custom format id; what: the same for the log), off the main thread, and logs the
     * outcome. On an answer, filled takes it and then the listener hears onAdLoaded; a 404 is "no fill",
     * any other failure a network error.
     */
    public static void ask(String what, String adUnitId, String key, Object value, AdRequest request,
                           final AdListener listener, final Filled filled) {
        final String asked = what + " " + adUnitId + " targeting " + request.getCustomTargeting() + ": ";
        final Handler main = new Handler(Looper.getMainLooper());
        JSONObject ask = new JSONObject();
        try {
            JSONObject targeting = new JSONObject();
            for (String name : request.customTargeting.keySet()) {
                Object v = request.customTargeting.get(name);
                targeting.put(name, v instanceof List ? new JSONArray((List<?>) v) : v);
            }
            ask.put(key, value).put("unit", adUnitId).put("targeting", targeting);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Request post = new Request.Builder().url(MobileAds.serverUrl + "ads")
                .post(RequestBody.create(ask.toString(), MediaType.get("application/json"))).build();
        MobileAds.client.newCall(post).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(ERROR_CODE_NETWORK_ERROR, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (r.code() == 404) {
                        failed(ERROR_CODE_NO_FILL, "No fill.");
                        return;
                    }
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    final JSONObject answer = new JSONObject(r.body().string());
                    Log.i(MobileAds.TAG, asked + "filled");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            filled.take(answer);
                            if (listener != null) listener.onAdLoaded();
                        }
                    });
                } catch (JSONException | IOException e) {
                    failed(ERROR_CODE_INTERNAL_ERROR, e.toString());
                }
            }

            private void failed(final int code, final String message) {
                Log.i(MobileAds.TAG, asked + (code == ERROR_CODE_NO_FILL ? "no fill" : message));
                if (listener == null) return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailedToLoad(new LoadAdError(code, message));
                    }
                });
            }
        });
    }

    /** Takes the served ad, on the main thread. */
    public interface Filled {
        void take(JSONObject answer);
    }

    public static class Builder {
        protected final Bundle targeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            targeting.putString(key, value);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            if (values != null) targeting.putStringArrayList(key, new ArrayList<>(values));
            return this;
        }

        public AdRequest build() {
            return new AdRequest(targeting);
        }
    }
}
