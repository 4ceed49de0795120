package com.allenex.eventicious.db;

import io.reactivex.b.h;
import io.requery.b.b;

/**
 * Stores the list it receives through the given entity store.
 */
final class EntityInsertMapper implements h {
    private final b entityStore;

    private EntityInsertMapper(b entityStore) {
        this.entityStore = entityStore;
    }

    static h create(b entityStore) {
        return new EntityInsertMapper(entityStore);
    }

    /**
     * The input must be an Iterable of entities. Anything else fails the cast.
     */
    @Override
    public Object a(Object o) {
        return entityStore.b((Iterable) o);
    }
}
