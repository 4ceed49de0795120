/*
 * Reads and writes an event's settings as JSON with Gson, in the file that fileProvider picks for
 * the event id and platform. Both operations are lazy and run, when subscribed, on an RxJavaBridge
 * wrapper around the io scheduler. A missing file or invalid JSON fails the Single, and a save
 * replaces the file's contents.
 */
package com.allenex.eventicious.services.components;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.rx.RxJavaBridge;
import com.allenex.eventicious.services.EventFileProvider;

import io.reactivex.Completable;
import io.reactivex.Scheduler;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

final class SettingsStorageImpl implements EventServices.SettingsStorage {

    private final Scheduler observeScheduler = new RxJavaBridge(io.reactivex.schedulers.Schedulers.io());
    private final EventFileProvider fileProvider;

    SettingsStorageImpl(EventFileProvider fileProvider) {
        this.fileProvider = fileProvider;
    }

    @Override
    public io.reactivex.Single<EventSettings> loadSettings(long eventId, String platform) {
        return io.reactivex.Single.fromCallable(() -> {
            final File settingsFile = fileProvider.fileFor(eventId, platform);
            // try-with-resources closes the reader, and the FileReader under it, even when parsing
            // throws.
            try (JsonReader settingsReader = new JsonReader(new FileReader(settingsFile))) {
                return (EventSettings) new Gson().fromJson(settingsReader, EventSettings.class);
            }
        }).subscribeOn(observeScheduler);
    }

    @Override
    public Completable saveSettings(long eventId, String platform, EventSettings data) {
        return Completable.fromAction(() -> {
            final File settingsFile = fileProvider.fileFor(eventId, platform);
            // FileWriter truncates the file first, and the block's end flushes and closes it.
            try (Writer writer = new FileWriter(settingsFile)) {
                new Gson().toJson(data, writer);
            }
        }).subscribeOn(observeScheduler);
    }
}
