package com.allenex.eventicious.db;

/**
 * Turns one query row into a value.
 */
interface RowMapper<T, R> {
    R map(T row);
}
