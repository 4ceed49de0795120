/*
 * Turns the transaction listeners of a CachingDatabaseHelper into a stream of sets of changed
 * entity classes. Each set of requery Types is mapped to base classes, and the data sources filter
 * on those, for example Favorite.
 */
package com.allenex.eventicious.db;

import io.reactivex.Observable;
import io.requery.meta.Type;

import java.util.HashSet;
import java.util.Set;

final class EntityChangeTracker {
    private final CachingDatabaseHelper source;

    EntityChangeTracker(CachingDatabaseHelper source) {
        this.source = source;
    }

    public Observable<Set<Class>> observeChangedTypes() {
        return TransactionObservable.create(source.getListeners()).map(es -> toEntityClasses(es));
    }

    private static Set<Class> toEntityClasses(Set<Type<?>> listeners) {
        final Set<Class> entities = new HashSet<>(listeners.size());
        for (Type<?> p : listeners) {
            entities.add(p.getBaseType());
        }
        return entities;
    }
}
