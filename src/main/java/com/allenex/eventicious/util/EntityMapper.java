package com.allenex.eventicious.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Moves lists between entity interfaces and the generated entity classes that implement them.
 */
public final class EntityMapper {

    private EntityMapper() {
    }

    /**
     * Gives generated entities as their interface type.
     */
    public static <T> List<T> upcast(final Collection<? extends T> entities) {
        return new ArrayList<>(entities);
    }

    public static <T> List<T> map(final Collection<? extends T> entities) {
        return upcast(entities);
    }

    public static <T> List<T> fromEntities(final Collection<? extends T> entities) {
        return upcast(entities);
    }

    /**
     * Gives items as the generated entity class they are instances of; an item of another class
     * fails with ClassCastException when it is read.
     */
    @SuppressWarnings("unchecked")
    public static <E> List<E> downcast(final Collection<?> items) {
        final List<E> entities = new ArrayList<>(items.size());
        for (final Object item : items) {
            entities.add((E) item);
        }
        return entities;
    }

    public static <E> List<E> toEntities(final Collection<?> items) {
        return downcast(items);
    }
}
