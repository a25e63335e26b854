// Stand-in for Urban Airship's AirshipConfigOptions (not served by the registry): the app keys,
// production flag and notification icon given at take-off.
package com.urbanairship;

/**
 * Holds the keys, secrets, production flag and notification icon exactly as given to the builder;
 * build checks none, so unset keys stay null and the icon 0.
 */
public class AirshipConfigOptions {

    public final String developmentAppKey;
    public final String developmentAppSecret;
    public final String productionAppKey;
    public final String productionAppSecret;
    public final boolean inProduction;
    public final int notificationIcon;

    private AirshipConfigOptions(Builder b) {
        developmentAppKey = b.developmentAppKey;
        developmentAppSecret = b.developmentAppSecret;
        productionAppKey = b.productionAppKey;
        productionAppSecret = b.productionAppSecret;
        inProduction = b.inProduction;
        notificationIcon = b.notificationIcon;
    }

    public static class Builder {
        private String developmentAppKey, developmentAppSecret, productionAppKey, productionAppSecret;
        private boolean inProduction;
        private int notificationIcon;

        public Builder setDevelopmentAppKey(String key) { developmentAppKey = key; return this; }
        public Builder setDevelopmentAppSecret(String secret) { developmentAppSecret = secret; return this; }
        public Builder setProductionAppKey(String key) { productionAppKey = key; return this; }
        public Builder setProductionAppSecret(String secret) { productionAppSecret = secret; return this; }
        public Builder setInProduction(boolean value) { inProduction = value; return this; }
        public Builder setNotificationIcon(int resId) { notificationIcon = resId; return this; }
        public AirshipConfigOptions build() { return new AirshipConfigOptions(this); }
    }
}
