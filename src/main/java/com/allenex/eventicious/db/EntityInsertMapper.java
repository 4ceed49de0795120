/*
 * Adapts the requery store's upsert into an RxJava Function, so a Single of entities can flatMap
 * straight into writing them. The raw casts leave the element type unchecked.
 */
package com.allenex.eventicious.db;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

/**
 * Stores the list it receives through the given entity store.
 */
final class EntityInsertMapper implements Function {
    private final ReactiveEntityStore entityStore;

    private EntityInsertMapper(ReactiveEntityStore entityStore) {
        this.entityStore = entityStore;
    }

    static Function create(ReactiveEntityStore entityStore) {
        return new EntityInsertMapper(entityStore);
    }

    @Override
    public Object apply(Object o) {
        return entityStore.upsert((Iterable) o);
    }
}
