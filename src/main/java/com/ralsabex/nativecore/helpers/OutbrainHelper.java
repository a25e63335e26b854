/*
 * Fetches Outbrain recommendations for a page permalink and widget id and hands them to a
 * Listener, so the listener receives either the recommendations or an empty list, never null.
 */
package com.ralsabex.nativecore.helpers;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Outbrain;

import java.util.ArrayList;

public class OutbrainHelper {
    public interface Listener {
        void onFetch(ArrayList<OBRecommendation> recs);
    }

    public static void recommendations(String permalink, String widgetId, Listener listener) {
        OBRequest request = new OBRequest(permalink, widgetId);
        RecommendationsListener l = new RecommendationsListener() {
            @Override
            public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse fetchOrganicResponse) {
                // A null response or a null recommendation list is routed to the failure path,
                // which reports an empty list.
                if (fetchOrganicResponse != null && fetchOrganicResponse.getAll() != null) {
                    listener.onFetch(fetchOrganicResponse.getAll());
                } else {
                    onOutbrainRecommendationsFailure(null);
                }
            }
            @Override
            public void onOutbrainRecommendationsFailure(Exception e) {
                listener.onFetch(new ArrayList<OBRecommendation>());
            }
        };

        Outbrain.fetchRecommendations(request, l);
    }
}
