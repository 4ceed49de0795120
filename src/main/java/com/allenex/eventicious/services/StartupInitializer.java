package com.allenex.eventicious.services;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.assets.AssetFileProvider;

/**
 * Runs once at process start, before the database and the API exist. After an update of the app
 * the event files saved by the former build are dropped, since their format may have changed, and
 * the events load their settings anew.
 */
public final class StartupInitializer {
    private final Notifier eventFiles;
    private final AppConfig config;
    private final KeyValueStorage storage;

    /**
     * The bundled asset files are read-only and need no preparation, so assets is not kept.
     */
    public StartupInitializer(final Notifier eventFiles,
                              final AppConfig config,
                              final AssetFileProvider assets,
                              final KeyValueStorage storage) {
        this.eventFiles = eventFiles;
        this.config = config;
        this.storage = storage;
    }

    public void initialize() {
        final long build = config.getTrackingConfig().getBuildId();

        if (storage.getLong("build_id", -1L) != build) {
            eventFiles.clear();
            storage.putLong("build_id", build);
        }
    }
}
