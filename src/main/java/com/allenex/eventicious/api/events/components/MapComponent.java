package com.allenex.eventicious.api.events.components;

import com.allenex.eventicious.api.events.EventSettings;

/**
 * The component registered for the "Map" type.
 */
public final class MapComponent extends EventSettings.Component {

    private Settings settings;

    public Settings getSettings() {
        return settings;
    }

    public static final class Settings {

        private Map globalMap;
        private Map indoorMap;

        /**
         * Returns null when the JSON has no global map.
         */
        public Map getGlobalMap() {
            return globalMap;
        }

        /**
         * Returns null when the JSON has no indoor map.
         */
        public Map getIndoorMap() {
            return indoorMap;
        }

        public static final class Map {

            private String title;

            /**
             * This is false when the JSON omits it.
             */
            private boolean enabled;

            public String getTitle() {
                return title;
            }

            public boolean isEnabled() {
                return enabled;
            }
        }
    }
}
