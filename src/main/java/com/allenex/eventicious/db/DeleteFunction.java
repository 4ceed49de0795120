package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatMessageEntity;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

/**
 * Adapts store.upsert to an Rx Function. Input must be a ChatMessageEntity, or the cast throws
 * ClassCastException.
 */
final class DeleteFunction implements Function {

    private final ReactiveEntityStore store;

    private DeleteFunction(ReactiveEntityStore store) {
        this.store = store;
    }

    static Function create(ReactiveEntityStore store) {
        return new DeleteFunction(store);
    }

    @Override
    public Object apply(Object message) {
        return store.upsert((ChatMessageEntity) message);
    }
}
