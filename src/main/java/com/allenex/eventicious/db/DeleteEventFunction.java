package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatRoomEntity;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

/**
 * Adapts store.upsert to an Rx Function. Input must be a ChatRoomEntity, or the cast throws
 * ClassCastException.
 */
final class DeleteEventFunction implements Function {

    private final ReactiveEntityStore store;

    private DeleteEventFunction(ReactiveEntityStore store) {
        this.store = store;
    }

    static Function create(ReactiveEntityStore store) {
        return new DeleteEventFunction(store);
    }

    @Override
    public Object apply(Object object) {
        return store.upsert((ChatRoomEntity) object);
    }
}
