/*
 * Picks the content locale an event is shown in and records it. The app locale comes from
 * LocaleManager's first emission. A chain of Maybe lookups against the event query and the
 * key-value store then tries each fallback only when the step before it finds nothing, and ends at
 * the app locale tag itself. The chosen locale is saved as the event's current locale in the
 * database and as its last_locale preference.
 */
package com.allenex.eventicious.services.locale;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.CurrentLocaleEntity;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.queries.LocaleKeys;
import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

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
    public Single<String> resolveContentLocale(final long eventId) {
        // firstOrError reads the app locale once. LocaleManager's subject already holds one from
        // its constructor, so the call does not wait, and later locale changes do not rerun it.
        // Each switchIfEmpty branch, with its doOnSubscribe log, is subscribed only when the step
        // before completes empty. A null last_locale returned to Maybe.fromCallable counts as
        // empty. Since toSingle supplies the app tag, the Single succeeds unless a lookup errors.
        // subscribeOn moves the whole chain onto the io scheduler, and last_locale is written only
        // after saveCurrentLocale completes.
        return localeManager
            .observe()
            .firstOrError()
            .flatMap(appLmsLocale ->
                localeDao.findByAppLocale(eventId, appLmsLocale.toTag())
                    .doOnSubscribe((Consumer<io.reactivex.disposables.Disposable>) d -> Logger.debug("LocaleProvider",
                        "Application Locale is %s. Searching for Content Locale for Event %s",
                        appLmsLocale.toTag(), eventId))
                    .doOnSuccess(cl -> Logger.debug("LocaleProvider",
                        "Content Locale for Application Locale is found: %s", cl.getLocale()))
                    .switchIfEmpty(localeDao.findCurrentLocale(eventId)
                        .doOnSubscribe((Consumer<io.reactivex.disposables.Disposable>) d -> Logger.verbose("LocaleProvider",
                            "Unable to find Content Locale for the Application Locale. Trying to find Content Locale for the Current Locale."))
                        .doOnSuccess(cl -> Logger.verbose("LocaleProvider",
                            "Current Locale is %s. Searching for Content Locale.", cl.getLocale()))
                        .flatMap((Function<CurrentLocaleEntity, io.reactivex.MaybeSource<? extends ContentLocaleEntity>>) cl -> localeDao.findContentLocale(eventId, cl.getLocale()))
                    )
                    .map(ContentLocaleEntity::getLocale)
                    .doOnSuccess(cl -> Logger.verbose("LocaleProvider",
                        "Content Locale for Current Locale is found: %s", cl))
                    .switchIfEmpty(Maybe.fromCallable(() -> preferences.getEventString(eventId, "last_locale", null))
                        .doOnSubscribe((Consumer<io.reactivex.disposables.Disposable>) d -> Logger.verbose("LocaleProvider",
                            "Unable to find Content Locale for the Current Locale. Trying to use last locale used for the Event."))
                    )
                    .switchIfEmpty(localeDao.getContentLocales(eventId)
                        .doOnSubscribe(d -> Logger.verbose("LocaleProvider",
                            "Unable to find Content Locale for the Current Locale. Trying to find any available Content Locale."))
                        .filter((Predicate<List<ContentLocaleEntity>>) cl -> !cl.isEmpty())
                        .map(cl -> cl.get(0).getLocale())
                        .doOnSuccess(cl -> Logger.verbose("LocaleProvider", "Content Locale is found: %s", cl))
                    )
                    .toSingle(appLmsLocale.toTag())
            )
            .flatMap((Function<String, SingleSource<String>>) locale -> localeDao.saveCurrentLocale(LocaleKeys.forEvent(eventId, locale)).toSingleDefault(locale))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnSuccess(locale -> preferences.putEventString(eventId, "last_locale", locale));
    }
}
