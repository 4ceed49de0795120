/*
 * Decides the app locale and pushes it both to the JVM default Locale and to a replaying stream.
 * Each resolve tries the user's stored choice first, then matches the device default against the
 * configured supported locales, then falls back to the configured locale. wrapContext and
 * applyConfiguration re-resolve and re-apply the locale on every call, so a choice saved with
 * saveLocale takes effect the next time either one runs.
 */
package com.allenex.eventicious.services.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import android.content.ContextWrapper;
import com.allenex.eventicious.locale.LocaleContextWrapper;
import com.allenex.eventicious.config.LocaleConfig;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.Observable;

import java.util.List;
import java.util.Locale;

public final class LocaleManager {
    private final LocaleConfig configProvider;
    private final KeyValueStorage preferences;
    /**
     * BehaviorSubject replays the latest locale to new subscribers, and the constructor seeds it,
     * so observe never starts empty.
     */
    private final io.reactivex.subjects.Subject<AppLocale> localeSubject = io.reactivex.subjects.BehaviorSubject.create();

    public LocaleManager(final LocaleConfig configProvider, final KeyValueStorage preferences) {
        this.configProvider = configProvider;
        this.preferences = preferences;

        applyLocale(resolveLocale());
    }

    public Observable<AppLocale> observe() {
        return localeSubject;
    }

    /**
     * Example: with nothing stored and a default of en_GB, the tag is "en-GB". With supported
     * locales ["en-US", "de-DE"] there is no case-insensitive exact match, so the prefix pass on
     * "en" returns AppLocale("en-US"). Locale.getDefault here is whatever applyLocale last set.
     */
    public AppLocale resolveLocale() {
        final Locale stored = getStoredLocale();

        if (stored != null) {
            return new AppLocale(stored);
        }

        final List<String> supportedLocales = configProvider.getSupportedLocales();

        final AppLocale defaultLocale = new AppLocale(Locale.getDefault());
        final String defaultLocaleTag = defaultLocale.toTag();

        for (String locale : supportedLocales) {
            if (locale.equalsIgnoreCase(defaultLocaleTag)) {
                return defaultLocale;
            }
        }

        final String defaultLanguage = defaultLocaleTag.split("-")[0];

        for (String locale : supportedLocales) {
            if (locale.startsWith(defaultLanguage)) {
                return new AppLocale(locale);
            }
        }

        return new AppLocale(configProvider.getLocale());
    }

    public AppLocale getConfiguredLocale() {
        return new AppLocale(configProvider.getLocale());
    }

    public Context wrapContext(final Context context) {
        final AppLocale locale = resolveLocale();

        applyLocale(locale);

        final Resources resources = ((ContextWrapper) context.getApplicationContext()).getBaseContext().getResources();
        final Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale.getLocale());

        return LocaleContextWrapper.wrap(context, locale.getLocale());
    }

    public Configuration applyConfiguration(final Configuration inputCfg) {
        final AppLocale locale = resolveLocale();

        applyLocale(locale);

        final Configuration config = new Configuration(inputCfg);
        config.setLocale(locale.getLocale());

        return config;
    }

    public void saveLocale(final AppLocale locale) {
        // Stores the Locale.toString form, such as en_US, which getStoredLocale splits back on
        // underscores.
        preferences.putString("selected_locale", locale.toString());
    }

    public Locale getStoredLocale() {
        final String stored = preferences.getString("selected_locale", null);

        if (stored == null) {
            return null;
        }

        final String[] parts = stored.split("_");

        // A third part becomes the variant, and a single part gives a language-only locale.
        if (parts.length > 2) {
            return new Locale(parts[0], parts[1], parts[2]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        } else {
            return new Locale(parts[0]);
        }
    }

    private void applyLocale(final AppLocale locale) {
        Logger.info("Locale", "Updating to %s", locale);

        // Changes the default for the whole process, so later Locale.getDefault calls, including
        // the one in resolveLocale, see this locale.
        Locale.setDefault(locale.getLocale());
        localeSubject.onNext(locale);
    }
}
