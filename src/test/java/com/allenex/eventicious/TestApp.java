package com.allenex.eventicious;

import android.provider.Settings;

import com.allenex.eventicious.config.ServerConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;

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

    @Override
    public void onTerminate() {
        server.stop();
        System.clearProperty(ServerConfig.HOST_PROPERTY);
        super.onTerminate();
    }
}
