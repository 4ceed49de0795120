package com.allenex.eventicious.db;

import io.requery.reactivex.ReactiveEntityStore;

/**
 * Places of an event. No caller reads or writes places yet, so it holds no queries and keeps none
 * of the arguments EventDatabase passes.
 */
final class PlaceDataSource implements EventDatabase2.PlaceDao {

    PlaceDataSource(ReactiveEntityStore<Object> entityStore, EntityChangeTracker changeTracker) {
    }
}
