package com.allenex.eventicious.api.events.components;

import com.allenex.eventicious.api.events.EventSettings;

import java.util.Map;

/**
 * The component registered for the "ReactNative" type.
 */
public final class ReactNativeComponent extends EventSettings.Component {

    private Settings settings;

    public Settings getSettings() {
        return settings;
    }

    public static final class Settings {

        private String androidUrl;
        private String moduleName;
        private Type type;

        /**
         * Gson reads nested values as generic JSON values: numbers become Double, objects become
         * maps and arrays become lists.
         */
        private Map<String, Object> props;

        public String getAndroidUrl() {
            return androidUrl;
        }

        public String getModuleName() {
            return moduleName;
        }

        /**
         * Returns null when the type is missing or unrecognised, because Gson maps unknown enum
         * names to null.
         */
        public Type getType() {
            return type;
        }

        public Map<String, Object> getProps() {
            return props;
        }
    }

    /**
     * ReactKey parcels this by ordinal, so the order of the constants must not change.
     */
    public enum Type {
        ZIP,
        LINK
    }
}
