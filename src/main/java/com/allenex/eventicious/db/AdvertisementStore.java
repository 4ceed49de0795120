/*
 * Local store of advertisements per event and locale on top of a requery reactive entity store.
 * Reads follow the event's current locale and map entities to models with EntityMapper; save
 * replaces rows by id, and delete prunes an event's rows in one locale down to a given id set.
 * Batched deletes go through DatabaseTransactions.processInBatchesLegacy with the scheduler.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.AdvertisementEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collection;
import java.util.List;

final class AdvertisementStore implements EventDatabase2.Advertisements {

    private final ReactiveEntityStore<Object> dataStore;
    private final SchemaVersion scheduler;
    private final EventDatabase2.EventQuery apiService;

    AdvertisementStore(ReactiveEntityStore<Object> dataStore, SchemaVersion scheduler, EventDatabase2.EventQuery apiService) {
        this.dataStore = dataStore;
        this.scheduler = scheduler;
        this.apiService = apiService;
    }

    @Override
    public Observable<List<Advertisement>> getAdvertisements(long event) {
        // flatMap keeps a query open for every locale the source emits, each mapping its results
        // through EntityMapper in primary then secondary order.
        return apiService.getCurrentLocale(event).flatMap(currentLocale -> {
            return dataStore.select(AdvertisementEntity.class)
                    .where(AdvertisementEntity.EVENT_ID.eq(event))
                    .and(AdvertisementEntity.LOCALE.eq(currentLocale.getLocale()))
                    .orderBy(AdvertisementEntity.PRIMARY_ORDER.asc(), AdvertisementEntity.SECONDARY_ORDER.asc())
                    .get()
                    .observableResult()
                    .map(result -> {
                        return EntityMapper.fromEntities(result.toList());
                    });
        });
    }

    @Override
    public Completable delete(Collection<Long> ids, long event, String locale) {

        // An empty id set means nothing is kept, so every advertisement of the event in that
        // locale is deleted through findAdvertisement, which runs a delete.
        if (ids.isEmpty()) {
            return findAdvertisement(event, locale).ignoreElement();
        }

        // Rows of the event and locale whose ADVERTISEMENT_ID is not among the items are deleted;
        // the ids, 2 and the scheduler are handed to processInBatchesLegacy.
        return DatabaseTransactions.processInBatchesLegacy(items -> dataStore.delete(AdvertisementEntity.class)
                .where(AdvertisementEntity.EVENT_ID.eq(event))
                .and(AdvertisementEntity.LOCALE.eq(locale))
                .and(AdvertisementEntity.ADVERTISEMENT_ID.notIn(items))
                .get()
                .single(), ids, 2, scheduler)
                .ignoreElement();
    }

    @Override
    public Completable save(Collection<Advertisement> items) {
        // Single.concat runs the delete to completion before the insert starts, so incoming items
        // replace stored rows with the same ID instead of colliding with them.
        return Single.just(EntityMapper.toEntities(items)).flatMap(advertisements -> Single
                .concat(
                        deleteAdvertisements(items),
                        dataStore.insert(advertisements)
                )
                .toList()).ignoreElement();
    }

    private Single deleteAdvertisements(Collection<Advertisement> items) {
        return Observable.fromIterable(items)
                .map(Advertisement::getId)
                .toList()
                .flatMap(ids -> DatabaseTransactions.processInBatchesLegacy(batch -> dataStore
                        .delete(AdvertisementEntity.class)
                        .where(AdvertisementEntity.ID.in(batch))
                        .get()
                        .single(), ids, 2, scheduler));
    }

    private Single findAdvertisement(final long event, final String locale) {
        return dataStore.delete(AdvertisementEntity.class)
                .where(AdvertisementEntity.EVENT_ID.eq(event))
                .and(AdvertisementEntity.LOCALE.eq(locale))
                .get()
                .single();
    }
}
