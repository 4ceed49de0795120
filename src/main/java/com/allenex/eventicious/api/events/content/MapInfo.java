package com.allenex.eventicious.api.events.content;

/**
 * One map info entry of an event, read from JSON by Gson.
 * Its fields come with the mapper that reads them.
 */
public final class MapInfo {
}
