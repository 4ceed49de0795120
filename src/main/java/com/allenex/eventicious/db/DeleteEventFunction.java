package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatRoomEntity;

import io.reactivex.functions.Function;
import io.requery.b.b;

/**
 * Adapts store.c to an Rx Function. Input must be a ChatRoomEntity, or the cast throws
 * ClassCastException.
 */
final class DeleteEventFunction implements Function {

    private final b store;

    private DeleteEventFunction(b store) {
        this.store = store;
    }

    static Function create(b store) {
        return new DeleteEventFunction(store);
    }

    @Override
    public Object apply(Object object) {
        return store.c((ChatRoomEntity) object);
    }
}
