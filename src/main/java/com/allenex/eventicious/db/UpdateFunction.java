package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatMessageEntity;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

/**
 * Adapts store.delete to an Rx Function. Input must be a ChatMessageEntity, or the cast throws
 * ClassCastException.
 */
final class UpdateFunction implements Function {

    private final ReactiveEntityStore store;

    private UpdateFunction(ReactiveEntityStore store) {
        this.store = store;
    }

    static Function create(ReactiveEntityStore store) {
        return new UpdateFunction(store);
    }

    @Override
    public Object apply(Object object) {
        return store.delete((ChatMessageEntity) object);
    }
}
