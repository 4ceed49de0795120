package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.AdvertisementEntity;
import com.allenex.eventicious.mapping.EntityMapper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.requery.b.b;

import java.util.Collection;
import java.util.List;

final class AdvertisementStore implements EventDatabase2.Advertisements {

    private final b<Object> dataStore;
    private final SchemaVersion scheduler;
    private final EventDatabase2.EventQuery apiService;

    AdvertisementStore(b<Object> dataStore, SchemaVersion scheduler, EventDatabase2.EventQuery apiService) {
        this.dataStore = dataStore;
        this.scheduler = scheduler;
        this.apiService = apiService;
    }

    /**
     * The query is keyed by the event ID and the locale apiService reports for that event. Each
     * result is mapped with EntityMapper.fromEntities.
     */
    @Override
    public Observable<List<Advertisement>> getAdvertisements(long event) {
        return apiService.getCurrentLocale(event).b(currentLocale -> {
            return dataStore.a(AdvertisementEntity.class)
                    .a_(AdvertisementEntity.EVENT_ID.b(event))
                    .a(AdvertisementEntity.LOCALE.b(currentLocale.getLocale()))
                    .a(AdvertisementEntity.PRIMARY_ORDER.P(), AdvertisementEntity.SECONDARY_ORDER.P())
                    .a()
                    .h()
                    .g(result -> {
                        return EntityMapper.fromEntities(result.a());
                    });
        });
    }

    @Override
    public Completable delete(Collection<Long> ids, long event, String locale) {

        // An empty ID collection skips batching and goes through findAdvertisement, keyed only by
        // event and locale.
        if (ids.isEmpty()) {
            return findAdvertisement(event, locale).b();
        }

        // The IDs go to processInBatchesLegacy with scheduler. Each batch query is limited by
        // event, locale and that batch's ADVERTISEMENT_ID values.
        return DatabaseTransactions.processInBatchesLegacy(items -> dataStore.b(AdvertisementEntity.class)
                .a_(AdvertisementEntity.EVENT_ID.b(event))
                .a(AdvertisementEntity.LOCALE.b(locale))
                .a(AdvertisementEntity.ADVERTISEMENT_ID.b(items))
                .a()
                .a(), ids, 2, scheduler)
                .b();
    }

    /**
     * Mapped entities and the deleteAdvertisements query are combined into one Single. The
     * returned Completable covers both.
     */
    @Override
    public Completable save(Collection<Advertisement> items) {
        return Single.a(EntityMapper.toEntities(items)).a(advertisements -> Single
                .a(
                        deleteAdvertisements(items),
                        dataStore.a(advertisements)
                )
                .c()).b();
    }

    /**
     * Collects every item's getId into one list before batching. It matches the ID column, unlike
     * delete, which matches ADVERTISEMENT_ID.
     */
    private Single deleteAdvertisements(Collection<Advertisement> items) {
        return Observable.a(items)
                .g(Advertisement::getId)
                .o()
                .a(ids -> DatabaseTransactions.processInBatchesLegacy(batch -> dataStore
                        .b(AdvertisementEntity.class)
                        .a_(AdvertisementEntity.ID.a(batch))
                        .a()
                        .a(), ids, 2, scheduler));
    }

    /**
     * Uses only event and locale, with no ID constraint.
     */
    private Single findAdvertisement(final long event, final String locale) {
        return dataStore.b(AdvertisementEntity.class)
                .a_(AdvertisementEntity.EVENT_ID.b(event))
                .a(AdvertisementEntity.LOCALE.b(locale))
                .a()
                .a();
    }
}
