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
        // A placeholder app id, a number as VkAuthProvider reads it; the VK stand-in takes any.
        vkAppId = "1000000";
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getVkAppId() {
        return vkAppId;
    }
}
