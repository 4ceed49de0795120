package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatMessageEntity;

import io.reactivex.functions.Function;
import io.requery.b.b;

/**
 * Adapts store.c to an Rx Function. Input must be a ChatMessageEntity, or the cast throws
 * ClassCastException.
 */
final class InsertFunction implements Function {

    private final b store;

    private InsertFunction(b store) {
        this.store = store;
    }

    static Function create(b store) {
        return new InsertFunction(store);
    }

    @Override
    public Object apply(Object object) {
        return store.c((ChatMessageEntity) object);
    }
}
