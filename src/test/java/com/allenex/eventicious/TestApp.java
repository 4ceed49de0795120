package com.allenex.eventicious;

import android.provider.Settings;

import com.allenex.eventicious.config.ServerConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import server.StubServer;

/**
 * The app as Robolectric starts it for one test: App.onCreate builds the whole graph against a fresh
 * stand-in server on a free loopback port; the device id is "device-1".
 */
public class TestApp extends App {

    public StubServer server;

    @Override
    public void onCreate() {
        try {
            server = new StubServer(new File("stubs/server/data.json"), 0);
            // Picasso keeps one instance per process, and Robolectric runs each test's app in the same one.
            final Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(ServerConfig.HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        super.onCreate();
    }

    /**
     * For a setting that no event of the shipped data has: serves a copy of the shipped data in
     * which the Profile component's settings of the event of that title are changed (serveChanged).
     */
    public void serveWithProfileSettings(String event, Consumer<JsonObject> change) throws IOException {
        serveChanged(data -> {
            for (final JsonElement shipped : data.getAsJsonArray("events")) {
                for (final JsonElement component : shipped.getAsJsonObject().getAsJsonObject("settings").getAsJsonArray("components")) {
                    if (shipped.getAsJsonObject().get("title").getAsString().equals(event)
                            && component.getAsJsonObject().get("type").getAsString().equals("Profile")) {
                        change.accept(component.getAsJsonObject().getAsJsonObject("settings"));
                    }
                }
            }
        });
    }

    /**
     * Serves, on the same port, a copy of the shipped data with the change made to it. Called
     * before the activity starts, so the app reads only the copy.
     */
    public void serveChanged(Consumer<JsonObject> change) throws IOException {
        final JsonObject data;
        try (Reader reader = new FileReader("stubs/server/data.json")) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        change.accept(data);
        final File copy = File.createTempFile("data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        final int port = server.getPort();
        server.stop();
        server = new StubServer(copy, port);
    }

    @Override
    public void onTerminate() {
        server.stop();
        System.clearProperty(ServerConfig.HOST_PROPERTY);
        super.onTerminate();
    }
}
