/*
 * Checks that startup deletes per-event files left by another build and records the current build
 * id, so the cleanup runs once per build. The stored build_id is set one below the config's id to
 * look like an earlier install. After the first initialize the id matches, so a second initialize
 * keeps a newly created file.
 */
package com.allenex.eventicious.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.assets.AssetFileProvider;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class StartupInitializerTest {

    @Test
    public void eventFilesOfAnotherBuildAreDroppedOnce() throws IOException {
        final Context context = RuntimeEnvironment.getApplication();
        final AppConfig config = new AppConfig();
        final KeyValueStorage storage = new KeyValueStorage(context);
        final Notifier files = new Notifier(context);
        final StartupInitializer initializer =
                new StartupInitializer(files, config, new AssetFileProvider(context), storage);

        // One below the current build id, so the next initialize treats the stored files as coming
        // from another build.
        storage.putLong("build_id", config.getTrackingConfig().getBuildId() - 1);
        // A file for event 42 that the first initialize must delete.
        final File settings = files.fileFor(42, "android");
        assertTrue(settings.createNewFile());

        initializer.initialize();
        assertFalse(settings.exists());
        // The stored id now equals the config's, which is what stops the next run from deleting
        // again.
        assertEquals((long) config.getTrackingConfig().getBuildId(), storage.getLong("build_id", -1L));

        // Creates the same path again; since the ids match now, the second initialize must leave
        // it.
        assertTrue(files.fileFor(42, "android").createNewFile());
        initializer.initialize();
        assertTrue(settings.exists());
    }
}
