package com.allenex.eventicious.api.events.content;

/**
 * A session location of the schedule, read from JSON by Gson.
 * Its fields come with the mapper that reads them.
 */
public final class Location {
}
