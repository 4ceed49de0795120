/*
 * Fixed locale settings, a default locale, its supported list and a disabled flag, all set in the
 * constructor.
 */
package com.allenex.eventicious.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LocaleConfig {

    private final String locale;

    private final String[] supportedLocales;

    private final boolean enabled;

    LocaleConfig() {
        locale = "ru-RU";
        supportedLocales = new String[]{"ru-RU"};
        enabled = false;
    }

    public List<String> getSupportedLocales() {
        // Callers get a read-only list view over the array, so they cannot change the supported
        // locales through it.
        return Collections.unmodifiableList(Arrays.asList(supportedLocales));
    }

    public String getLocale() {
        return locale;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
