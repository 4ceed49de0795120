/*
 * Fixed tracking settings set in the package-private constructor: an integer build id and two
 * string ids; the build id is a boxed Integer, so getBuildId returns an object.
 */
package com.allenex.eventicious.config;

public final class TrackingConfig {

    private final Integer buildId;

    private final String analyticsId;

    private final String facebookAppId;

    TrackingConfig() {
        buildId = 6482181;
        analyticsId = "YOUR_ANALYTICS_ID";
        facebookAppId = "YOUR_FACEBOOK_APP_ID";
    }

    public Integer getBuildId() {
        return buildId;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }
}
