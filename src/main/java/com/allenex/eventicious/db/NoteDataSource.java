package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Track;
import com.allenex.eventicious.db.entities.TrackEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tracks of an event, written by the schedule sync per locale.
 */
final class NoteDataSource implements EventDatabase2.TrackDao {
    private final ReactiveEntityStore<Object> entityStore;

    /**
     * The schema version and locale lookups are not kept: the sync names the locale it writes.
     */
    NoteDataSource(
            ReactiveEntityStore<Object> entityStore,
            SchemaVersion schemaVersion,
            EventDatabase2.EventQuery eventDataSource
    ) {
        this.entityStore = entityStore;
    }

    /**
     * Deletes the missing tracks as entities, so their session and location links go with them.
     */
    @Override
    public Completable deleteMissing(Collection<Long> trackIds, long eventId, String locale) {
        return Single.fromCallable(() -> entityStore.select(TrackEntity.class)
                .where(TrackEntity.EVENT_ID.eq(eventId))
                .and(TrackEntity.LOCALE.eq(locale))
                .get()
                .toList())
                .flatMapCompletable(stored -> {
                    final List<TrackEntity> missing = new ArrayList<>();
                    for (TrackEntity track : stored) {
                        if (!trackIds.contains(track.getId())) {
                            missing.add(track);
                        }
                    }
                    return entityStore.delete(missing);
                });
    }

    /**
     * The tracks must be TrackEntity instances; stored ones are updated, new ones inserted.
     */
    @Override
    public Completable insertAll(Collection<Track> tracks) {
        return entityStore.upsert(EntityMapper.<TrackEntity>downcast(tracks)).ignoreElement();
    }
}
