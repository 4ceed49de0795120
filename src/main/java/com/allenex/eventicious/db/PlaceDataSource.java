/*
 * Pairs a delete with an insert for each kind of map row, each returned as a lazy Completable over
 * the requery reactive store. Deletes are query deletes filtered by event id, plus locale for the
 * per-locale kinds. Inserts downcast the interface values to the generated record classes. Nothing
 * here chains a delete to its insert; the caller decides the order.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.EventMap;
import com.allenex.eventicious.db.entities.EventMapRecord;
import com.allenex.eventicious.db.entities.IndoorMapEntry;
import com.allenex.eventicious.db.entities.IndoorMapRecord;
import com.allenex.eventicious.db.entities.MapEntity;
import com.allenex.eventicious.db.entities.MapInfoEntry;
import com.allenex.eventicious.db.entities.MapInfoRecord;
import com.allenex.eventicious.db.entities.MapMarker;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.Completable;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.List;

/**
 * The maps of an event, written by the map sync: the global map once per event, its markers, floor
 * plans and map infos per locale.
 */
final class PlaceDataSource implements EventDatabase2.MapDao {
    private final ReactiveEntityStore<Object> entityStore;

    /**
     * The change tracker is not kept: the store's own results already follow map changes.
     */
    PlaceDataSource(ReactiveEntityStore<Object> entityStore, EntityChangeTracker changeTracker) {
        this.entityStore = entityStore;
    }

    @Override
    public Completable deleteGlobalMap(long eventId) {
        // Filters by event id alone, so all global map rows of the event go regardless of locale;
        // single() yields the deleted-row count, which ignoreElement drops, so deleting nothing
        // still completes.
        return entityStore.delete(EventMapRecord.class)
                .where(EventMapRecord.EVENT_ID.eq(eventId))
                .get()
                .single()
                .ignoreElement();
    }

    /**
     * The map must be an EventMapRecord.
     */
    @Override
    public Completable insertGlobalMap(EventMap map) {
        // Any other EventMap implementation throws ClassCastException here, when the method is
        // called rather than on subscription; this is a plain insert, not an upsert.
        return entityStore.insert((EventMapRecord) map).ignoreElement();
    }

    @Override
    public Completable deleteGlobalMapEntries(long eventId, String locale) {
        // Only markers of the given locale are removed; those of the event's other locales stay.
        return entityStore.delete(MapEntity.class)
                .where(MapEntity.EVENT_ID.eq(eventId))
                .and(MapEntity.LOCALE.eq(locale))
                .get()
                .single()
                .ignoreElement();
    }

    /**
     * The markers must be MapEntity instances; a marker stored under another locale is replaced.
     */
    @Override
    public Completable insertGlobalMapEntries(List<MapMarker> markers) {
        // Upsert emits the stored markers, which ignoreElement turns into plain completion.
        return entityStore.upsert(EntityMapper.<MapEntity>downcast(markers)).ignoreElement();
    }

    @Override
    public Completable deleteMapInfos(long eventId, String locale) {
        return entityStore.delete(MapInfoRecord.class)
                .where(MapInfoRecord.EVENT_ID.eq(eventId))
                .and(MapInfoRecord.LOCALE.eq(locale))
                .get()
                .single()
                .ignoreElement();
    }

    @Override
    public Completable insertMapInfos(List<MapInfoEntry> infos) {
        // Plain insert, unlike the markers' upsert, so there is no update path for a map info
        // already stored under the same key.
        return entityStore.insert(EntityMapper.<MapInfoRecord>downcast(infos)).ignoreElement();
    }

    @Override
    public Completable deleteIndoorMaps(long eventId, String locale) {
        return entityStore.delete(IndoorMapRecord.class)
                .where(IndoorMapRecord.EVENT_ID.eq(eventId))
                .and(IndoorMapRecord.LOCALE.eq(locale))
                .get()
                .single()
                .ignoreElement();
    }

    @Override
    public Completable insertIndoorMaps(List<IndoorMapEntry> maps) {
        // Same plain insert as the map infos; each element must be an IndoorMapRecord.
        return entityStore.insert(EntityMapper.<IndoorMapRecord>downcast(maps)).ignoreElement();
    }
}
