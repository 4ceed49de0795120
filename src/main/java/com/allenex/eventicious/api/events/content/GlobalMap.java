package com.allenex.eventicious.api.events.content;

/**
 * The global map of an event, read from JSON by Gson.
 * Its fields come with the mapper that reads them.
 */
public final class GlobalMap {
}
