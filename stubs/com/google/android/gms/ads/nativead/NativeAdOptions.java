// Stand-in for Google Mobile Ads (com.google.android.gms.ads): Maven Central serves only
// play-services-ads[-lite] shells without this public API (their play-services-ads-api is absent).
// There is no ad server here: every request is answered "no fill" on the main thread.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {

    public static final class Builder {
        /** Nothing is downloaded here: no ad ever fills. */
        public Builder setReturnUrlsForImageAssets(boolean value) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
