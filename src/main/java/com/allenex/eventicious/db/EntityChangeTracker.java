package com.allenex.eventicious.db;

import io.reactivex.l;
import io.requery.meta.o;

import java.util.HashSet;
import java.util.Set;

final class EntityChangeTracker {
    private final CachingDatabaseHelper source;

    EntityChangeTracker(CachingDatabaseHelper source) {
        this.source = source;
    }

    /**
     * Emits the entity classes of the listeners for each transaction. Subscribers keep only the
     * emissions that contain the class they show.
     */
    public l<Set<Class>> observeChangedEntities() {
        return TransactionObservable.create(source.getListeners()).g(es -> toEntityClasses(es));
    }

    private static Set<Class> toEntityClasses(Set<o<?>> listeners) {
        final Set<Class> entities = new HashSet<>(listeners.size());
        for (o<?> p : listeners) {
            entities.add(p.a());
        }
        return entities;
    }
}
