// Stand-in for the Outbrain SDK (com.outbrain.OBSDK), not served by any registry: one recommendation
// as the recommendation server sends it ({url, content, source, thumbnail}; a paid one also has
// "paid": true and "disclosure": {iconUrl, clickUrl}).
package com.outbrain.OBSDK.Entities;

import org.json.JSONObject;

/**
 * Reads one recommendation from its JSON: a missing thumbnail or disclosure gives null, and
 * shouldDisplayDisclosureIcon is true only when a disclosure object came.
 */
public class OBRecommendation {
    public final String url;
    private final String content;
    private final String sourceName;
    private final Thumbnail thumbnail;
    private final boolean paid;
    private final Disclosure disclosure;

    public OBRecommendation(JSONObject json) {
        url = json.optString("url");
        content = json.optString("content");
        sourceName = json.optString("source");
        String thumb = json.optString("thumbnail", null);
        thumbnail = thumb == null ? null : new Thumbnail(thumb);
        paid = json.optBoolean("paid");
        JSONObject d = json.optJSONObject("disclosure");
        disclosure = d == null ? null : new Disclosure(d.optString("iconUrl"), d.optString("clickUrl"));
    }

    public String getContent() { return content; }

    public String getSourceName() { return sourceName; }

    public Thumbnail getThumbnail() { return thumbnail; }

    public boolean isPaid() { return paid; }

    public boolean shouldDisplayDisclosureIcon() { return disclosure != null; }

    public Disclosure getDisclosure() { return disclosure; }

    public static class Thumbnail {
        private final String url;

        Thumbnail(String url) { this.url = url; }

        public String getUrl() { return url; }
    }

    public static class Disclosure {
        private final String iconUrl;
        private final String clickUrl;

        Disclosure(String iconUrl, String clickUrl) {
            this.iconUrl = iconUrl;
            this.clickUrl = clickUrl;
        }

        public String getIconUrl() { return iconUrl; }

        public String getClickUrl() { return clickUrl; }
    }
}
