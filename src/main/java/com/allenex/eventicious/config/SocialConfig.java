package com.allenex.eventicious.config;

/**
 * Package-private constructor. App ids of the social sign-in providers: the Facebook one is passed
 * in by AppConfig, the VK one is fixed at construction.
 */
public final class SocialConfig {

    private final String facebookAppId;

    private final String vkAppId;

    SocialConfig(String facebookAppId) {
        this.facebookAppId = facebookAppId;
        vkAppId = "YOUR_VK_APP_ID";
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getVkAppId() {
        return vkAppId;
    }
}
