package com.allenex.eventicious.api.events.content;

/**
 * The profile of the signed-in user in an event, read from JSON by Gson.
 * Its fields come with the mapper that reads them.
 */
public final class Profile {
}
