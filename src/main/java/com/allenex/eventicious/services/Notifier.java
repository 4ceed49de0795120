package com.allenex.eventicious.services;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Keeps the event files in the "events" folder of the app's files directory.
 */
public final class Notifier implements EventFileProvider {
    private final File dir;

    public Notifier(final Context context) {
        dir = new File(context.getFilesDir(), "events");
    }

    @Override
    public File fileFor(final long eventId, final String platform) {
        dir.mkdirs();

        // Event 42 on "android" gives "settings-42-android.json".
        return new File(dir, String.format(Locale.US, "settings-%d-%s.json", eventId, platform));
    }

    /**
     * Deletes every event file, so that the settings are loaded again.
     */
    void clear() {
        final File[] files = dir.listFiles();

        if (files != null) {
            for (final File file : files) {
                file.delete();
            }
        }
    }
}
