/*
 * Adapts a Picasso memory cache to the app's ImageCache type by forwarding each of the six Cache
 * calls unchanged to the wrapped cache, so sizes, limits and removal behave as that cache does.
 */
package com.allenex.eventicious.services.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Cache;

/**
 * Hands every call on to Picasso's own memory cache.
 */
public final class PicassoImageCache implements ImageCache {
    /**
     * Every call is forwarded here; this class keeps no state of its own.
     */
    private final Cache cache;

    public PicassoImageCache(final Cache cache) {
        this.cache = cache;
    }

    @Override
    public Bitmap get(final String key) {
        return cache.get(key);
    }

    @Override
    public void set(final String key, final Bitmap bitmap) {
        cache.set(key, bitmap);
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public int maxSize() {
        return cache.maxSize();
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public void clearKeyUri(final String keyPrefix) {
        cache.clearKeyUri(keyPrefix);
    }
}
