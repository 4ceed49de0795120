package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatMessageEntity;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

/**
 * Adapts store.upsert to an Rx Function. Input must be a ChatMessageEntity, or the cast throws
 * ClassCastException.
 */
final class InsertFunction implements Function {

    private final ReactiveEntityStore store;

    private InsertFunction(ReactiveEntityStore store) {
        this.store = store;
    }

    static Function create(ReactiveEntityStore store) {
        return new InsertFunction(store);
    }

    @Override
    public Object apply(Object object) {
        return store.upsert((ChatMessageEntity) object);
    }
}
