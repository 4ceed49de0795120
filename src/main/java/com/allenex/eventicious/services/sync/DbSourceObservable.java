/*
 * Records the requested content locale for an event as one Completable built in the constructor
 * and run on subscribe. It first deletes the event's content locales other than the requested key
 * and language. It then saves the current locale from LocaleKeys.forEvent and upserts the entry
 * from LocaleKeys.keys, with concatArray and andThen keeping that order.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.queries.LocaleKeys;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;

final class DbSourceObservable extends Completable {
    private final Completable source;

    private DbSourceObservable(EventDatabase2.EventQuery source, LoadParams params) {
        final long eventId = params.request.target.key.eventId;

        final String key = params.request.target.key.uuid;
        final String language = params.request.target.locale;

        final Completable localEvent = source.deleteOtherContentLocales(eventId, key, language);
        // The upsert's Completable is turned into a Maybe so it can be chained with flatMap, and
        // ignoreElement drops any value, leaving only completion or error.
        final Completable publicKey = source.saveCurrentLocale(LocaleKeys.forEvent(eventId, language))
                .andThen(Maybe.just(LocaleKeys.keys(eventId, language, key))
                        .flatMap((Function<ContentLocaleEntity, MaybeSource<Object>>) uuid -> source.upsertContentLocale(uuid).toMaybe()))
                .ignoreElement();

        this.source = Completable.concatArray(localEvent, publicKey);
    }

    @Override
    protected void subscribeActual(final CompletableObserver observer) {
        source.subscribe(observer);
    }

    static DbSourceObservable create(EventDatabase2.EventQuery source, LoadParams params) {
        return new DbSourceObservable(source, params);
    }
}
