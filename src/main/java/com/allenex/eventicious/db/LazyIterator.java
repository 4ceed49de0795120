package com.allenex.eventicious.db;

import java.util.Iterator;

/**
 * Maps each row of a query result only when it is read.
 */
final class LazyIterator<T, R> implements Iterator<R> {
    private final Iterator<T> rows;
    private final RowMapper<T, R> mapper;

    LazyIterator(final Iterator<T> rows, final RowMapper<T, R> mapper) {
        this.rows = rows;
        this.mapper = mapper;
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public R next() {
        return mapper.map(rows.next());
    }
}
