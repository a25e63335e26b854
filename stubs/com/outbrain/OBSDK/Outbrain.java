// Stand-in for the Outbrain SDK (com.outbrain.OBSDK), not served by any registry: register, test
// mode, and fetchRecommendations, which reads the widget's recommendations from the stand-in server
// (GET <server>outbrain/recommendations?url=..&widget=.., a JSON list) and answers on the main thread.
package com.outbrain.OBSDK;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * register only checks that the key is non-empty and stores it. fetchRecommendations sends that
 * key and the test flag as query parameters to the loopback server, where the real SDK reaches
 * Outbrain's servers. A non-success status or a body that is not a JSON list goes to the listener
 * as a failure.
 */
public class Outbrain {
    private static final String TAG = "Outbrain";
    /** Where the recommendations come from: the stand-in server on loopback. */
    public static String serverUrl = "http://127.0.0.1:8089/";
    private static final OkHttpClient client = new OkHttpClient();
    private static String partnerKey;
    private static boolean testMode;

    public static void register(Context context, String partnerKey) throws OutbrainException {
        if (partnerKey == null || partnerKey.isEmpty()) throw new OutbrainException("partner key missing");
        Outbrain.partnerKey = partnerKey;
        Log.i(TAG, "register: " + partnerKey);
    }

    public static void setTestMode(boolean testMode) {
        Outbrain.testMode = testMode;
        Log.i(TAG, "test mode: " + testMode);
    }

    public static String getUrl(OBRecommendation recommendation) {
        return recommendation.url;
    }

    public static void fetchRecommendations(OBRequest request, RecommendationsListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        String url = Uri.parse(serverUrl + "outbrain/recommendations").buildUpon()
                .appendQueryParameter("url", request.url)
                .appendQueryParameter("widget", request.widgetId)
                .appendQueryParameter("partner", partnerKey == null ? "" : partnerKey)
                .appendQueryParameter("test", String.valueOf(testMode))
                .build().toString();
        Log.d(TAG, "fetch: " + url);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onOutbrainRecommendationsFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    JSONArray items = new JSONArray(response.body().string());
                    ArrayList<OBRecommendation> all = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) all.add(new OBRecommendation(items.getJSONObject(i)));
                    main.post(() -> listener.onOutbrainRecommendationsSuccess(new OBRecommendationsResponse(all)));
                } catch (Exception e) {
                    main.post(() -> listener.onOutbrainRecommendationsFailure(e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
