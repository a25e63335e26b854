// Stand-in for the Outbrain SDK (com.outbrain.OBSDK), not served by any registry: the
// recommendations of one fetch.
package com.outbrain.OBSDK.Entities;

import java.util.ArrayList;

public class OBRecommendationsResponse {
    private final ArrayList<OBRecommendation> all;

    public OBRecommendationsResponse(ArrayList<OBRecommendation> all) {
        this.all = all;
    }

    public ArrayList<OBRecommendation> getAll() {
        return all;
    }
}
