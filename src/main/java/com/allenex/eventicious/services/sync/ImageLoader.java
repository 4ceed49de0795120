package com.allenex.eventicious.services.sync;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the images of the current event through Picasso and remembers their URLs, so that leaving
 * the event drops them from Picasso's memory cache.
 */
public final class ImageLoader {

    private static final Set<String> loadedUrls = new HashSet<>();

    private ImageLoader() {
    }

    public static RequestCreator loadImage(Context context, String url) {
        remember(url);
        return Picasso.get().load(url);
    }

    /**
     * Icons show at once, without the fade-in of images.
     */
    public static RequestCreator loadIcon(Context context, String url) {
        remember(url);
        return Picasso.get().load(url).noFade();
    }

    /**
     * Drops every image loaded since the last clear from the memory cache.
     */
    public static void clear(Context context) {
        final Set<String> urls;
        synchronized (loadedUrls) {
            urls = new HashSet<>(loadedUrls);
            loadedUrls.clear();
        }
        for (final String url : urls) {
            Picasso.get().invalidate(url);
        }
    }

    private static void remember(String url) {
        synchronized (loadedUrls) {
            loadedUrls.add(url);
        }
    }
}
