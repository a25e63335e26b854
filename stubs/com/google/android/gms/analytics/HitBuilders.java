// Stand-in for Google Analytics v4 (com.google.android.gms.analytics): Maven Central serves
// play-services-analytics only as a shell; its play-services-analytics-impl (this API) is absent.
// Hits are logged (tag "GoogleAnalytics"), nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        protected final Map<String, String> hit = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String value) {
            hit.put("cd" + index, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            hit.put("type", "screenview");
        }
    }
}
