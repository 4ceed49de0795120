package com.allenex.eventicious.api.events.components;

import com.allenex.eventicious.api.events.EventSettings;

/**
 * The component registered for the "WebView" type.
 */
public final class WebViewComponent extends EventSettings.Component {

    private Settings settings;

    public Settings getSettings() {
        return settings;
    }

    public static final class Settings {

        private String url;

        /**
         * This is false when the JSON omits it, so links open externally by default.
         */
        private boolean openLinksInApp;

        public String getUrl() {
            return url;
        }

        public boolean isOpenLinksInApp() {
            return openLinksInApp;
        }
    }
}
