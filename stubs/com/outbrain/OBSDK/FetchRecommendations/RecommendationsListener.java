// Stand-in for the Outbrain SDK (com.outbrain.OBSDK), not served by any registry: the answer of
// Outbrain.fetchRecommendations, given on the main thread.
package com.outbrain.OBSDK.FetchRecommendations;

import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;

public interface RecommendationsListener {
    void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response);

    void onOutbrainRecommendationsFailure(Exception e);
}
