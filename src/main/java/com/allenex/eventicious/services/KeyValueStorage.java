package com.allenex.eventicious.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's small persistent settings, kept in one SharedPreferences file. Values of one event
 * live under keys prefixed with the event id, so events never share them.
 */
public final class KeyValueStorage {
    private final SharedPreferences preferences;

    public KeyValueStorage(final Context context) {
        preferences = context.getSharedPreferences("app_storage", Context.MODE_PRIVATE);
    }

    public String getString(final String key, final String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(final String key, final String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(final String key, final long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(final String key, final long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(final String key) {
        preferences.edit().remove(key).apply();
    }

    public String getEventString(final long eventId, final String key, final String defaultValue) {
        return getString(eventKey(eventId, key), defaultValue);
    }

    public void putEventString(final long eventId, final String key, final String value) {
        putString(eventKey(eventId, key), value);
    }

    private static String eventKey(final long eventId, final String key) {
        // Event 42 and key "last_locale" give "event-42-last_locale".
        return String.format(Locale.US, "event-%d-%s", eventId, key);
    }
}
