package com.allenex.eventicious.ui.web;

/**
 * Where the links on a web page screen open: in the app's own web screen or in another app.
 */
public enum WebLinksHandlingPolicy {
    IN_APP,
    EXTERNAL;

    public static WebLinksHandlingPolicy openLinksInApp() {
        return IN_APP;
    }

    public static WebLinksHandlingPolicy openLinksExternally() {
        return EXTERNAL;
    }

    /**
     * Pages of the event platform itself keep their links in the app.
     */
    public static WebLinksHandlingPolicy defaultPolicy() {
        return IN_APP;
    }
}
