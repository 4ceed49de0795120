/*
 * Gives a Context whose resources use a chosen locale, and closing it undoes the change where one
 * was made. wrap picks the strategy by SDK level: from Nougat on, a new configuration context
 * carries the locale and the base resources stay untouched; before it, the shared Resources are
 * updated in place and the original locale is put back on close, so the wrapper belongs in
 * try-with-resources.
 */
package com.allenex.eventicious.locale;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public abstract class LocaleContextWrapper extends ContextWrapper implements AutoCloseable {

    protected void restore() {
    }

    @Override
    public final void close() {
        restore();
    }

    public static LocaleContextWrapper wrap(Context context, Locale newLocale) {
        final LocaleContextWrapper wrapper;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wrapper = new NougatLocaleWrapper(context);
        } else {
            wrapper = new LegacyLocaleWrapper(context);
        }
        return wrapper.wrapLocale(newLocale);
    }

    protected abstract LocaleContextWrapper wrapLocale(Locale newLocale);

    private LocaleContextWrapper(Context base) {
        super(base);
    }

    @Deprecated
    private static final class LegacyLocaleWrapper extends LocaleContextWrapper {

        private final Locale originalLocale;

        private LegacyLocaleWrapper(Context context) {
            super(context);
            // The original locale is read here, before wrapLocale changes it, so restore can
            // return to it.
            originalLocale = getResources().getConfiguration().locale;
        }

        private void applyLocale(Locale newLocale) {
            final Resources resources = getResources();
            // A copy is edited, leaving the live Configuration object unchanged until
            // updateConfiguration applies it.
            final Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(newLocale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        @Override
        protected void restore() {
            applyLocale(originalLocale);
        }

        @Override
        protected LocaleContextWrapper wrapLocale(Locale newLocale) {
            applyLocale(newLocale);
            return this;
        }
    }

    private static final class NougatLocaleWrapper extends LocaleContextWrapper {

        private NougatLocaleWrapper(Context context) {
            super(context);
        }

        @Override
        protected LocaleContextWrapper wrapLocale(Locale newLocale) {
            final Configuration resources = getResources().getConfiguration();
            final Configuration configuration = new Configuration(resources);
            configuration.setLocale(newLocale);
            // The wrapper created in wrap is replaced by this one over the new context; restore
            // stays a no-op, as nothing shared was changed.
            return new NougatLocaleWrapper(createConfigurationContext(configuration));
        }
    }
}
