package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.mapping.LocaleKeys;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;

/**
 * Builds one Completable for the requested event, key and locale in the constructor. Every
 * subscription runs that same prebuilt chain.
 */
final class DbSourceObservable extends Completable {
    private final Completable source;

    private DbSourceObservable(EventDatabase2.EventQuery source, LoadParams params) {
        final long eventId = params.request.target.key.eventId;

        final String key = params.request.target.key.uuid;
        final String language = params.request.target.locale;

        final Completable localEvent = source.observeLocalized(eventId, key, language);
        // Combines the locales for this event and language with content-locale lookups for the
        // keys LocaleKeys derives from event, language and uuid.
        final Completable publicKey = source.observeLocales(eventId, language)
                .a(Maybe.a(LocaleKeys.keys(eventId, language, key))
                        .a((Function<ContentLocaleEntity, MaybeSource>) uuid -> source.observeContentLocale(uuid).e()))
                .c();

        this.source = Completable.a(localEvent, publicKey);
    }

    @Override
    protected void subscribeActual(final CompletableObserver observer) {
        source.b(observer);
    }

    static DbSourceObservable create(EventDatabase2.EventQuery source, LoadParams params) {
        return new DbSourceObservable(source, params);
    }
}
