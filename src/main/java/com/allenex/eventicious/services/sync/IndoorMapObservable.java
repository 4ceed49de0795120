/*
 * Fetches an event's indoor maps from the map API as a Single of IndoorMapHolder, but only when
 * UpdateChecker.isNewer accepts the stored event against the cached entry passed in. The stored
 * event is read from eventDb, defaulting to EventEntity2.MAPPER when none is found. If the check
 * fails, the Single yields a holder with a null list, which ContentLoaders skips. Work is
 * subscribed on the io scheduler, and equals and hashCode use the event id, map id, locale and
 * cached entry.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.api.events.content.IndoorMap;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity2;

import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

final class IndoorMapObservable extends ReloadableObservable<IndoorMapObservable.IndoorMapHolder> {
    private final long eventId;
    private final String mapId;
    private final String locale;
    private final EventEntity2 cachedEntry;
    private final Single<IndoorMapHolder> observable;

    private IndoorMapObservable(
            BundleApi.MapApi mapApi,
            EventDatabase2.PhotoRepository eventDb,
            long eventId,
            String mapId,
            String locale,
            EventEntity2 cachedEntry) {
        this.eventId = eventId;
        this.mapId = mapId;
        this.locale = locale;
        this.cachedEntry = cachedEntry;
        // isNewer(stored, cached) passes when the stored event's update time is an earlier second
        // than the cached entry's, or when either time is null; only then is getIndoorMaps called
        // for mapId.
        this.observable = eventDb.observeEvent(eventId, locale)
                .defaultIfEmpty(EventEntity2.MAPPER)
                .filter((Predicate<EventEntity2>) channel -> UpdateChecker.isNewer(channel, cachedEntry))
                .flatMap((Function<EventEntity2, MaybeSource<List<IndoorMap>>>) channel -> mapApi.getIndoorMaps(mapId).toMaybe())
                .map(IndoorMapHolder::new)
                .toSingle(new IndoorMapHolder(null))
                .subscribeOn(Schedulers.io());
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super IndoorMapHolder> observer) {
        observable.subscribe(observer);
    }

    /**
     * The API, repository and built Single are not compared, so two instances with the same ids,
     * locale and cached entry are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final IndoorMapObservable that = (IndoorMapObservable) o;
        return eventId == that.eventId &&
                Objects.equals(mapId, that.mapId) &&
                Objects.equals(locale, that.locale) &&
                Objects.equals(cachedEntry, that.cachedEntry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, mapId, locale, cachedEntry);
    }

    /**
     * Result handed to ContentLoaders; a null list means the fetch was skipped and no indoor-map
     * rows are replaced.
     */
    static class IndoorMapHolder implements LoadResult {
        final List<IndoorMap> indoorMaps;

        IndoorMapHolder(List<IndoorMap> indoorMaps) {
            this.indoorMaps = indoorMaps;
        }
    }

    static IndoorMapObservable create(
            BundleApi.MapApi api,
            EventDatabase2.PhotoRepository eventDb,
            long eventId,
            String mapId,
            String locale,
            EventEntity2 cachedEntry) {
        return new IndoorMapObservable(api, eventDb, eventId, mapId, locale, cachedEntry);
    }
}
