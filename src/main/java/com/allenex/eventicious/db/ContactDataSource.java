package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.EventEntity;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.requery.query.Result;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveResult;

import java.util.List;

/**
 * The signed-in user's profile in each event, one row per event id. The observing queries emit
 * again whenever a transaction changes the profiles.
 */
final class ContactDataSource implements EventDatabase2.EventDao {
    private final ReactiveEntityStore<Object> entityStore;

    /**
     * The change tracker is not kept: the store's own results already follow profile changes.
     */
    ContactDataSource(ReactiveEntityStore<Object> entityStore, EntityChangeTracker changeTracker) {
        this.entityStore = entityStore;
    }

    @Override
    public Maybe<EventEntity> findById(long eventId) {
        return entityStore.select(EventEntity.class)
                .where(EventEntity.ID.eq(eventId))
                .get()
                .maybe();
    }

    /**
     * Emits nothing while the event has no profile.
     */
    @Override
    public Observable<EventEntity> observe(long eventId) {
        return entityStore.select(EventEntity.class)
                .where(EventEntity.ID.eq(eventId))
                .get()
                .observableResult()
                .flatMap(ReactiveResult::observable);
    }

    @Override
    public Observable<List<EventEntity>> observeEvents() {
        return entityStore.select(EventEntity.class)
                .get()
                .observableResult()
                .map(Result::toList);
    }

    @Override
    public Completable saveProfile(EventEntity profile) {
        return entityStore.upsert(profile).ignoreElement();
    }

    @Override
    public Completable saveFetchedProfile(EventEntity profile) {
        return findById(profile.getId())
                .doOnSuccess(stored -> {
                    profile.setKey(stored.getKey());
                    profile.setSalt(stored.getSalt());
                })
                .ignoreElement()
                .andThen(saveProfile(profile));
    }

    @Override
    public Completable deleteProfile(EventEntity profile) {
        return entityStore.delete(profile);
    }
}
