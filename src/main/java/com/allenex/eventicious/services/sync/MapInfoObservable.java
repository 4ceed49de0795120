/*
 * Loads the map infos for a map id from the map API, wrapped in MapInfoHolder, behind an update
 * gate. The stored event for the id and locale, or EventEntity2.MAPPER if none, must pass
 * UpdateChecker.isNewer against the cached entry. When it does not, toSingle emits a holder with a
 * null list and ContentLoaders writes nothing for map infos. Subscription happens on the io
 * scheduler, and equality depends only on event id, map id, locale and cached entry.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.api.events.content.MapInfo;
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

final class MapInfoObservable extends ReloadableObservable<MapInfoObservable.MapInfoHolder> {
    private final long eventId;
    private final String mapId;
    private final String locale;
    private final EventEntity2 cachedEntry;
    private final Single<MapInfoHolder> observable;

    private MapInfoObservable(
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
        // An error from observeEvent or getMapInfos is not caught in this chain and reaches the
        // subscriber.
        this.observable = eventDb.observeEvent(eventId, locale)
                .defaultIfEmpty(EventEntity2.MAPPER)
                .filter((Predicate<EventEntity2>) channel -> UpdateChecker.isNewer(channel, cachedEntry))
                .flatMap((Function<EventEntity2, MaybeSource<List<MapInfo>>>) channel -> mapApi.getMapInfos(mapId).toMaybe())
                .map(MapInfoHolder::new)
                .toSingle(new MapInfoHolder(null))
                .subscribeOn(Schedulers.io());
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super MapInfoHolder> observer) {
        observable.subscribe(observer);
    }

    /**
     * The API, repository and Single are left out of the comparison.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final MapInfoObservable that = (MapInfoObservable) o;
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
     * A null maps field marks a skipped fetch rather than an empty one; an empty list from the API
     * still makes ContentLoaders clear the stored map infos and insert nothing.
     */
    static class MapInfoHolder implements LoadResult {
        final List<MapInfo> maps;

        MapInfoHolder(List<MapInfo> maps) {
            this.maps = maps;
        }
    }

    static MapInfoObservable create(
            BundleApi.MapApi mapApi,
            EventDatabase2.PhotoRepository eventDb,
            long eventId,
            String mapId,
            String locale,
            EventEntity2 cachedEntry) {
        return new MapInfoObservable(mapApi, eventDb, eventId, mapId, locale, cachedEntry);
    }
}
