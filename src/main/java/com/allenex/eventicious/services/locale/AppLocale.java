/*
 * Wraps a Locale, parses and prints dash-separated tags such as "en-US", and compares by the
 * wrapped Locale.
 */
package com.allenex.eventicious.services.locale;

import java.util.Locale;

public final class AppLocale {
    private final Locale locale;

    /**
     * "en-US" splits into language en and country US, a bare "en" gives a language-only locale,
     * and any part past the second is ignored.
     */
    public AppLocale(final String tag) {
        this(parse(tag.split("-")));
    }

    public AppLocale(final Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The dash is always printed, so a locale with no country gives "en-".
     */
    public String toTag() {
        return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
    }

    /**
     * The same as toTag.
     */
    public String getCode() {
        return toTag();
    }

    public String getLanguage() {
        return locale.getLanguage();
    }

    @Override
    public String toString() {
        // Locale.toString uses underscores, as in en_US, which is the form LocaleManager stores
        // and splits on "_".
        return locale.toString();
    }

    private static Locale parse(final String[] tags) {
        if (tags.length > 1) {
            return new Locale(tags[0], tags[1]);
        }

        return new Locale(tags[0]);
    }

    @Override
    public boolean equals(final Object o) {
        return (o instanceof AppLocale) && AppLocale.class.cast(o).locale.equals(locale);
    }

    @Override
    public int hashCode() {
        return locale.hashCode();
    }
}
