package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sessions of an event. Reads are scoped to the event's current locale from eventDataSource and
 * run again when that locale or the sessions change.
 */
final class ScheduleDataSource implements EventDatabase2.SessionRows {
    private final ReactiveEntityStore<Object> entityStore;
    private final EventDatabase2.EventQuery eventDataSource;

    /**
     * The schema version and change tracker are not kept: no query here is batched, and the
     * store's own results already follow session changes.
     */
    ScheduleDataSource(
            ReactiveEntityStore<Object> entityStore,
            SchemaVersion schemaVersion,
            EventDatabase2.EventQuery eventDataSource,
            EntityChangeTracker changeTracker
    ) {
        this.entityStore = entityStore;
        this.eventDataSource = eventDataSource;
    }

    /**
     * Sessions in date order.
     */
    @Override
    public Observable<List<Session>> observeSessions(long eventId) {
        return eventDataSource.getCurrentLocale(eventId)
                .switchMap(le -> entityStore.select(SessionEntity.class)
                        .where(SessionEntity.EVENT_ID.eq(eventId))
                        .and(SessionEntity.LOCALE.eq(le.getLocale()))
                        .orderBy(SessionEntity.DATE.asc())
                        .get()
                        .observableResult()
                        .map(result -> EntityMapper.upcast(result.toList())));
    }

    @Override
    public Observable<Session> getSession(long eventId, long sessionId) {
        return eventDataSource.getCurrentLocale(eventId)
                .switchMap(le -> entityStore.select(SessionEntity.class)
                        .where(SessionEntity.ID.eq(sessionId))
                        .and(SessionEntity.EVENT_ID.eq(eventId))
                        .and(SessionEntity.LOCALE.eq(le.getLocale()))
                        .get()
                        .observableResult()
                        .flatMap(ReactiveResult::observable));
    }

    /**
     * Deletes the missing sessions as entities, so their track and location links go with them.
     */
    @Override
    public Completable deleteMissing(Collection<Long> sessionIds, long eventId, String locale) {
        return Single.fromCallable(() -> entityStore.select(SessionEntity.class)
                .where(SessionEntity.EVENT_ID.eq(eventId))
                .and(SessionEntity.LOCALE.eq(locale))
                .get()
                .toList())
                .flatMapCompletable(stored -> {
                    final List<SessionEntity> missing = new ArrayList<>();
                    for (SessionEntity session : stored) {
                        if (!sessionIds.contains(session.getId())) {
                            missing.add(session);
                        }
                    }
                    return entityStore.delete(missing);
                });
    }

    /**
     * The sessions must be SessionEntity instances; stored ones are updated, new ones inserted.
     */
    @Override
    public Completable insertAll(Collection<Session> sessions) {
        return entityStore.upsert(EntityMapper.<SessionEntity>downcast(sessions)).ignoreElement();
    }
}
