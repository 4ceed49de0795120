/*
 * Tests how the app and the content locales are chosen, under a bare Application. LocaleManager
 * picks the app locale from a stored choice, the JVM default and its config. ContentLocaleResolver
 * picks each event's content locale from stored rows and values, and AssetStringsProvider loads
 * the terms link for the chosen locale. Each test builds its manager through manager, which can
 * first write a choice into KeyValueStorage. Tests that need rows open an EventDatabase into the
 * shared field, so restore can close it and put back the JVM default locale that wrapContext
 * changes.
 */
package com.allenex.eventicious.services.locale;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.db.entities.ContentLocaleRecord;
import com.allenex.eventicious.queries.LocaleKeys;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.strings.AssetStringsProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class LocaleServicesTest {

    /**
     * Captured when the test instance is built, before any test sets the default, so restore can
     * put back the machine's own locale.
     */
    private final Locale systemLocale = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private final KeyValueStorage storage = new KeyValueStorage(context);
    /**
     * Stays null unless a test opens it, which is why restore checks for null before closing.
     */
    private EventDatabase database;

    @After
    public void restore() {
        Locale.setDefault(systemLocale);
        if (database != null) {
            database.close();
        }
    }

    /**
     * The choice is written before the LocaleManager is built, so it is in storage from the
     * manager's first read. Null leaves storage as it is. The stored form uses an underscore
     * ("pt_BR"), while resolveLocale().toTag() gives the hyphenated tag ("pt-BR").
     */
    private LocaleManager manager(final String storedChoice) {
        if (storedChoice != null) {
            storage.putString("selected_locale", storedChoice);
        }
        return new LocaleManager(new AppConfig().getLocaleConfig(), storage);
    }

    /**
     * Adds one row per event and content locale, pairing the content locale with an app locale
     * tag. blockingAwait waits for the write, so reads that follow see the row.
     */
    private void addContentLocale(final long eventId, final String locale, final String appLocale) {
        final ContentLocaleRecord record = new ContentLocaleRecord();
        record.setEventId(eventId);
        record.setLocale(locale);
        record.setLanguage(appLocale);
        database.eventQuery().upsertContentLocale(record).blockingAwait();
    }

    @Test
    public void chosenLocaleIsAppliedToContentsAndStrings() {
        final LocaleManager manager = manager(null);
        manager.saveLocale(new AppLocale("en-GB"));

        // wrapContext sets the chosen locale both in the returned context's configuration and as
        // the JVM default, as the two assertions check.
        final Context wrapped = manager.wrapContext(context);
        assertEquals(new Locale("en", "GB"), wrapped.getResources().getConfiguration().getLocales().get(0));
        assertEquals(new Locale("en", "GB"), Locale.getDefault());

        manager.saveLocale(new AppLocale("ru-RU"));
        // Applies ru-RU before the resolver and the strings provider read it.
        manager.wrapContext(context);
        database = new EventDatabase(context);
        addContentLocale(7, "ru", "ru-RU");
        addContentLocale(7, "en", "en-US");
        // Event 7 has both "ru" and "en" rows, and the resolver takes "ru", which pairs with the
        // app locale ru-RU. The next assertion shows that this pick is saved as the event's
        // current locale.
        assertEquals("ru", new ContentLocaleResolver(manager, storage, database.eventQuery()).resolveContentLocale(7).blockingGet());
        assertEquals("ru", database.eventQuery().findCurrentLocale(7).blockingGet().getLocale());

        // The terms link comes from the strings bundled for the ru locale.
        assertEquals("https://example.com/ru/terms",
                new AssetStringsProvider(context, manager).load().blockingFirst().getLinks().getTermsUrl());
    }

    @Test
    public void appLocaleFallsFromStoredChoiceToDefaultToLanguageToConfigured() {
        // Under a US default with no stored choice, the result is still ru-RU. manager(null)
        // writes nothing, so no earlier choice leaks into these two calls.
        Locale.setDefault(Locale.US);
        assertEquals("ru-RU", manager(null).resolveLocale().toTag());

        // A language-only default of "ru" also gives ru-RU.
        Locale.setDefault(new Locale("ru"));
        assertEquals("ru-RU", manager(null).resolveLocale().toTag());

        // A stored choice outranks the JVM default, which is still "ru" here.
        assertEquals("pt-BR", manager("pt_BR").resolveLocale().toTag());
    }

    @Test
    public void contentLocaleFallsBackToCurrentThenLastThenAnyThenAppLocale() {
        // The app locale is ru-RU, which is only reached by the last case below.
        final LocaleManager manager = manager("ru_RU");
        database = new EventDatabase(context);
        final ContentLocaleResolver resolver = new ContentLocaleResolver(manager, storage, database.eventQuery());

        addContentLocale(1, "de", "de-DE");
        // Event 1 has a saved current locale "de", so that is returned.
        database.eventQuery().saveCurrentLocale(LocaleKeys.forEvent(1, "de")).blockingAwait();
        assertEquals("de", resolver.resolveContentLocale(1).blockingGet());

        // Event 2 has no current locale, so the stored last locale "fr" wins, even though only an
        // "en" row exists.
        storage.putEventString(2, "last_locale", "fr");
        addContentLocale(2, "en", "en-US");
        assertEquals("fr", resolver.resolveContentLocale(2).blockingGet());

        // Event 3 has neither a current nor a last locale, so its only row "en" is taken and also
        // written back as its last locale.
        addContentLocale(3, "en", "en-US");
        assertEquals("en", resolver.resolveContentLocale(3).blockingGet());
        assertEquals("en", storage.getEventString(3, "last_locale", null));

        // Event 4 has no rows at all, so the result falls back to the app locale tag.
        assertEquals("ru-RU", resolver.resolveContentLocale(4).blockingGet());
    }

    @Test
    public void termsLinkFallsBackToTheAppsOwnWithoutBundledStrings() {
        // With a bare Application, loadTermsLink gives the app's own link_terms string resource.
        final String link = new AssetStringsProvider(context, manager("en_GB"))
                .loadTermsLink(context.getResources()).blockingFirst();

        assertEquals(context.getString(com.allenex.openplant1.mercurydevelios.R.string.link_terms), link);
    }
}
