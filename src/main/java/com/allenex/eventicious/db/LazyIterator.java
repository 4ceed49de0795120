package com.allenex.eventicious.db;

import java.sql.SQLException;
import java.sql.Wrapper;
import java.util.Iterator;

/**
 * Maps each row of a query result only when it is read. It unwraps to what the rows unwrap to,
 * such as the result's Cursor.
 */
final class LazyIterator<T, R> implements Iterator<R>, Wrapper {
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

    @Override
    public <W> W unwrap(final Class<W> type) throws SQLException {
        if (rows instanceof Wrapper) {
            return ((Wrapper) rows).unwrap(type);
        }
        throw new SQLException("The rows wrap no " + type.getName());
    }

    @Override
    public boolean isWrapperFor(final Class<?> type) throws SQLException {
        return rows instanceof Wrapper && ((Wrapper) rows).isWrapperFor(type);
    }
}
