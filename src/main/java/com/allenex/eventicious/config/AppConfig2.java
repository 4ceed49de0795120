/*
 * Fixed application settings: the app id, application type, log level and theme color are all set
 * in the package-private constructor, which passes the color to Color as a raw int; the getters
 * only return them.
 */
package com.allenex.eventicious.config;

import com.allenex.eventicious.Color;

public final class AppConfig2 {

    private final long appId;

    private final ApplicationType type;

    private final LogLevel logLevel;

    private final Color color;

    AppConfig2() {
        appId = 4692L;
        type = ApplicationType.MULTI_EVENT_V2;
        logLevel = LogLevel.NONE;
        color = new Color(-2804448);
    }

    public ApplicationType getType() {
        return type;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public Color getColor() {
        return color;
    }

    public long getAppId() {
        return appId;
    }
}
