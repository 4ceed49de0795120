package com.allenex.eventicious.services;

import java.io.File;

/**
 * Locates the files kept for each event.
 */
public interface EventFileProvider {

    /**
     * The settings file of the event for the platform, such as "android".
     */
    File fileFor(long eventId, String platform);
}
