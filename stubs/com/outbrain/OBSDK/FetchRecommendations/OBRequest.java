// Stand-in for the Outbrain SDK (com.outbrain.OBSDK), not served by any registry: a request for the
// recommendations of one widget on one page.
package com.outbrain.OBSDK.FetchRecommendations;

public class OBRequest {
    public final String url;
    public final String widgetId;

    public OBRequest(String url, String widgetId) {
        this.url = url;
        this.widgetId = widgetId;
    }
}
