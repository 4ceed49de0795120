package com.allenex.eventicious.services.assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The files bundled with the app, in the "bundle" folder of its assets. A file is found by its
 * key: a locale tag such as "ru-RU" for the strings, or the MD5 hex of a URL for content
 * downloaded from that URL.
 */
public final class AssetFileProvider {
    private final AssetManager assets;

    public AssetFileProvider(final Context context) {
        assets = context.getAssets();
    }

    /**
     * Throws FileNotFoundException when no file of the key is bundled.
     */
    public InputStream open(final String key) throws IOException {
        return assets.open("bundle/" + key);
    }
}
