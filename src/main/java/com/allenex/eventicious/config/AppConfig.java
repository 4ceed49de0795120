package com.allenex.eventicious.config;

import java.net.URI;

/**
 * The app's settings, built once by AppComponentImpl. Every part is created here, since their
 * constructors are package-private. The chat server is the host of ServerConfig.
 */
public final class AppConfig {

    private final AppConfig2 application;

    private final ServerConfig serverConfig;

    private final LocaleConfig localeConfig;

    private final MessagingConfig messagingConfig;

    private final TrackingConfig trackingConfig;

    private final FacebookConfig facebookConfig;

    private final SocialConfig social;

    private final RegistrationSettings registrationSettings;

    private final ThemeConfig theme;

    private final String chatScheme;

    private final String chatHost;

    public AppConfig() {
        application = new AppConfig2();
        serverConfig = new ServerConfig();
        localeConfig = new LocaleConfig();
        messagingConfig = new MessagingConfig();
        trackingConfig = new TrackingConfig();
        facebookConfig = new FacebookConfig(trackingConfig.getFacebookAppId());
        social = new SocialConfig(trackingConfig.getFacebookAppId());
        registrationSettings = new RegistrationSettings();
        theme = new ThemeConfig(application.getColor());

        // For example, "http://127.0.0.1:8080" gives "http" and "127.0.0.1:8080".
        final URI server = URI.create(serverConfig.getHost());
        chatScheme = server.getScheme();
        chatHost = server.getAuthority();
    }

    public AppConfig2 getApplication() {
        return application;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public LocaleConfig getLocaleConfig() {
        return localeConfig;
    }

    public MessagingConfig getMessagingConfig() {
        return messagingConfig;
    }

    public TrackingConfig getTrackingConfig() {
        return trackingConfig;
    }

    public FacebookConfig getFacebookConfig() {
        return facebookConfig;
    }

    public SocialConfig getSocial() {
        return social;
    }

    public RegistrationSettings getRegistrationSettings() {
        return registrationSettings;
    }

    public ThemeConfig getTheme() {
        return theme;
    }

    public String getChatScheme() {
        return chatScheme;
    }

    public String getChatHost() {
        return chatHost;
    }
}
