package com.allenex.eventicious.services.sync;

/**
 * One result of the load phase of an event update. The save phase finds the results it writes by
 * their type.
 */
interface LoadResult {
}
