package com.allenex.eventicious.config;

/**
 * Package-private constructor. The app id is the one TrackingConfig holds, passed in by AppConfig.
 */
public final class FacebookConfig {

    private final String appId;

    FacebookConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
