package com.allenex.eventicious.config;

import com.allenex.eventicious.Color;

/**
 * Package-private constructor. The primary color is the app color of AppConfig2, passed in by
 * AppConfig.
 */
public final class ThemeConfig {

    private final Colors colors;

    ThemeConfig(Color primary) {
        colors = new Colors(primary.getColor());
    }

    public Colors getColors() {
        return colors;
    }

    public static final class Colors {

        private final int primary;

        Colors(int primary) {
            this.primary = primary;
        }

        /**
         * Packed ARGB value.
         */
        public int getPrimary() {
            return primary;
        }
    }
}
