package com.allenex.eventicious.services.locale;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.CurrentLocaleEntity;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.queries.LocaleKeys;
import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.b.g;
import io.reactivex.b.h;
import io.reactivex.b.l;
import io.reactivex.i;
import io.reactivex.s;
import io.reactivex.w;

import java.util.List;

/**
 * Chooses the content locale an event is shown in, and records the choice as the event's last
 * locale.
 */
public final class ContentLocaleResolver {
    private final LocaleManager localeManager;
    private final KeyValueStorage preferences;
    private final EventDatabase2.EventQuery localeDao;

    public ContentLocaleResolver(final LocaleManager localeManager,
                                 final KeyValueStorage preferences,
                                 final EventDatabase2.EventQuery localeDao) {
        this.localeManager = localeManager;
        this.preferences = preferences;
        this.localeDao = localeDao;
    }

    // Falls back from the app locale to the current locale, the last used locale and any available locale.
    public s<String> resolveContentLocale(final long eventId) {
        return localeManager
            .observe()
            .j()
            .c(appLmsLocale ->
                localeDao.findByAppLocale(eventId, appLmsLocale.toTag())
                    .a((g<io.reactivex.disposables.b>) d -> Logger.debug("LocaleProvider",
                        "Application Locale is %s. Searching for Content Locale for Event %s",
                        appLmsLocale.toTag(), eventId))
                    .b(cl -> Logger.debug("LocaleProvider",
                        "Content Locale for Application Locale is found: %s", cl.getLocale()))
                    .a(localeDao.getCurrentLocale(eventId)
                        .a((g<io.reactivex.disposables.b>) d -> Logger.verbose("LocaleProvider",
                            "Unable to find Content Locale for the Application Locale. Trying to find Content Locale for the Current Locale."))
                        .b(cl -> Logger.verbose("LocaleProvider",
                            "Current Locale is %s. Searching for Content Locale.", cl.getLocale()))
                        .a((h<CurrentLocaleEntity, io.reactivex.k<? extends ContentLocaleEntity>>) cl -> localeDao.findByCurrentLocale(eventId, cl.getLocale()))
                    )
                    .e(ContentLocaleEntity::getLocale)
                    .b(cl -> Logger.verbose("LocaleProvider",
                        "Content Locale for Current Locale is found: %s", cl))
                    .a(i.a(() -> preferences.getEventString(eventId, "last_locale", null))
                        .a((g<io.reactivex.disposables.b>) d -> Logger.verbose("LocaleProvider",
                            "Unable to find Content Locale for the Current Locale. Trying to use last locale used for the Event."))
                    )
                    .a(localeDao.getContentLocales(eventId)
                        .b(d -> Logger.verbose("LocaleProvider",
                            "Unable to find Content Locale for the Current Locale. Trying to find any available Content Locale."))
                        .a((l<List<ContentLocaleEntity>>) cl -> !cl.isEmpty())
                        .e(cl -> cl.get(0).getLocale())
                        .b(cl -> Logger.verbose("LocaleProvider", "Content Locale is found: %s", cl))
                    )
                    .c(appLmsLocale.toTag())
            )
            .a((h<String, w<String>>) locale -> localeDao.applySelection(localeDao.prepareSelection(LocaleKeys.forEvent(eventId, locale))).a(locale))
            .a(io.reactivex.f.a.b())
            .c(locale -> preferences.putEventString(eventId, "last_locale", locale));
    }
}
