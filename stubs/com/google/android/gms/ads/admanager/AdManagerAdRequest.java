// Stand-in for Google Mobile Ads (com.google.android.gms.ads): Maven Central serves only
// play-services-ads[-lite] shells without this public API (their play-services-ads-api is absent).
// There is no ad network here: each request is asked of the stand-in server (POST <server>ads with the
// ad unit, the asked sizes or the custom format id, and the targeting), off the main thread; what it
// serves fills the ad, its 404 is "no fill". Listeners are called on the main thread.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.List;

public class AdManagerAdRequest extends AdRequest {

    private AdManagerAdRequest(Bundle customTargeting) {
        super(customTargeting);
    }

    public static class Builder extends AdRequest.Builder {
        @Override
        public Builder addCustomTargeting(String key, String value) {
            super.addCustomTargeting(key, value);
            return this;
        }

        @Override
        public Builder addCustomTargeting(String key, List<String> values) {
            super.addCustomTargeting(key, values);
            return this;
        }

        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(targeting);
        }
    }
}
