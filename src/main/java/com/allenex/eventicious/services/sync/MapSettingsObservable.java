/*
 * Fetches the event's global map from the map API, wrapped in MapHolder, when two gates pass.
 * UpdateChecker.isNewer must accept the stored event, or EventEntity2.MAPPER if none, against the
 * cached entry, and the map settings must hold an enabled global map. If either gate fails,
 * toSingle emits a MapHolder with a null map and ContentLoaders adds no global-map loaders. It
 * runs on the io scheduler, and equals and hashCode use event id, locale, map id and cached entry
 * but not the settings.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.api.events.components.MapComponent;
import com.allenex.eventicious.api.events.content.GlobalMap;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity2;

import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

final class MapSettingsObservable extends ReloadableObservable<MapSettingsObservable.MapHolder> {
    private final long eventId;
    private final String mapId;
    private final String locale;
    private final EventEntity2 cachedEntry;
    private final Single<MapHolder> observable;

    private MapSettingsObservable(
            BundleApi.MapApi mapApi,
            MapComponent.Settings mapSettings,
            EventDatabase2.PhotoRepository eventDb,
            long eventId,
            String mapId,
            String locale,
            EventEntity2 cachedEntry) {
        this.eventId = eventId;
        this.mapId = mapId;
        this.locale = locale;
        this.cachedEntry = cachedEntry;

        this.observable = eventDb.observeEvent(eventId, locale)
                .defaultIfEmpty(EventEntity2.MAPPER)
                .filter((Predicate<EventEntity2>) channel -> UpdateChecker.isNewer(channel, cachedEntry))
                .filter((Predicate<EventEntity2>) channel -> mapSettings != null &&
                        mapSettings.getGlobalMap() != null &&
                        mapSettings.getGlobalMap().isEnabled())
                .flatMap((Function<EventEntity2, MaybeSource<MapHolder>>) c -> mapApi.getGlobalMap(mapId).map(MapHolder::new).toMaybe())
                .toSingle(new MapHolder(null))
                .subscribeOn(Schedulers.io());
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super MapHolder> observer) {
        observable.subscribe(observer);
    }

    /**
     * Settings are not compared, so two instances that differ only in whether the global map is
     * enabled are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final MapSettingsObservable that = (MapSettingsObservable) o;
        return eventId == that.eventId &&
                Objects.equals(locale, that.locale) &&
                Objects.equals(mapId, that.mapId) &&
                Objects.equals(cachedEntry, that.cachedEntry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(locale, mapId, cachedEntry, eventId);
    }

    static MapSettingsObservable create(
            BundleApi.MapApi mapApi,
            MapComponent.Settings mapSettings,
            EventDatabase2.PhotoRepository eventDb,
            long eventId,
            String mapId,
            String locale,
            EventEntity2 cachedEntry) {
        return new MapSettingsObservable(mapApi, mapSettings, eventDb, eventId, mapId,
                locale, cachedEntry);
    }

    /**
     * A null map means the fetch was gated out; ContentLoaders then skips both global-map loaders.
     */
    static class MapHolder implements LoadResult {
        final GlobalMap map;

        MapHolder(GlobalMap map) {
            this.map = map;
        }
    }
}
