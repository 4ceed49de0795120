/*
 * Keeps an event's translated strings as Gson JSON, in one file per event and locale under dir.
 * Writing and reading are wrapped as RxJava values, so the disk work runs only on subscription.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.EventStrings;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

public final class EventStringsStorage {
    /**
     * Static, so every instance shares it: saves and loads for any event or directory run one at a
     * time.
     */
    private static final Object lock = new Object();
    private static final com.google.gson.Gson gson = new com.google.gson.Gson();

    private final File dir;

    public EventStringsStorage(final File dir) {
        this.dir = dir;
    }

    public io.reactivex.Completable save(final long eventId, final String locale, final EventStrings data) {
        return io.reactivex.Completable.fromAction(() -> {
            synchronized (lock) {
                // FileWriter replaces an existing file's contents, and any I/O error becomes the
                // Completable's error.
                try (final Writer writer = new FileWriter(fileFor(eventId, locale))) {
                    writer.write(gson.toJson(data));
                }
            }
        });
    }

    public io.reactivex.Single<EventStrings> load(final long eventId, final String locale) {
        return io.reactivex.Single.fromCallable(() -> {
            synchronized (lock) {
                // If no file was saved for this event and locale, FileReader throws and load fails
                // with that exception instead of emitting.
                try (final Reader reader = new FileReader(fileFor(eventId, locale))) {
                    return gson.fromJson(reader, EventStrings.class);
                }
            }
        });
    }

    private File fileFor(final long eventId, final String locale) {
        // Locale.US keeps the id digits ASCII under any default locale; event 42 with "en-US" maps
        // to EventStrings-42-en-US.
        return new File(dir, String.format(Locale.US, "EventStrings-%d-%s", eventId, locale));
    }
}
