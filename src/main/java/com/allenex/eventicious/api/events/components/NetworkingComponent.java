/*
 * Holds the "OldNetworking" component's fields: a top-level link and a URL nested under settings.
 * Each getter returns its field unchanged, with no default for a missing value.
 */
package com.allenex.eventicious.api.events.components;

import com.allenex.eventicious.api.events.EventSettings;

/**
 * The component registered for the "OldNetworking" type.
 */
public final class NetworkingComponent extends EventSettings.Component {

    private String link;
    private Settings settings;

    public String getLink() {
        return link;
    }

    public Settings getSettings() {
        return settings;
    }

    public static final class Settings {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
