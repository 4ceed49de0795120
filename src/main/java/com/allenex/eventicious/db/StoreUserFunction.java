package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatUserEntity;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

/**
 * Adapts store.upsert to an Rx Function that emits the stored user. Input must be a
 * ChatUserEntity, or the cast throws ClassCastException.
 */
final class StoreUserFunction implements Function {

    private final ReactiveEntityStore store;

    private StoreUserFunction(ReactiveEntityStore store) {
        this.store = store;
    }

    static Function create(ReactiveEntityStore store) {
        return new StoreUserFunction(store);
    }

    @Override
    public Object apply(Object user) {
        return store.upsert((ChatUserEntity) user);
    }
}
