package com.allenex.eventicious.services.network;

import android.net.Uri;

import com.allenex.eventicious.services.assets.AssetFileProvider;

import java.io.IOException;
import java.io.InputStream;

import okio.ByteString;

/**
 * Accepts the URLs whose content is bundled with the app, so they need no download.
 */
public final class AssetFilter {
    private final AssetFileProvider assets;

    public AssetFilter(final AssetFileProvider assets) {
        this.assets = assets;
    }

    public boolean accepts(final Uri uri) {
        try (InputStream ignored = assets.open(keyOf(uri))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The bundled file of a URL is named by the MD5 hex of the whole URL.
     */
    public static String keyOf(final Uri uri) {
        return ByteString.encodeUtf8(uri.toString()).md5().hex();
    }
}
