package com.allenex.eventicious.services.images;

import android.content.Context;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttp3Downloader;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The HTTP client of images, with a disk cache. Picasso loads through it, and content fetched
 * ahead, such as advertisement images, goes through the same cache, so Picasso later finds it
 * there without a network.
 */
public final class AdvertisementResolver implements Call.Factory, Downloader {
    private static final long CACHE_SIZE = 50L * 1024 * 1024;

    private final OkHttpClient client;
    private final Downloader downloader;

    public AdvertisementResolver(final Context context) {
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "images"), CACHE_SIZE))
                .build();
        downloader = new OkHttp3Downloader(client);
    }

    @Override
    public Call newCall(final Request request) {
        return client.newCall(request);
    }

    @Override
    public Response load(final Request request) throws IOException {
        return downloader.load(request);
    }

    @Override
    public void shutdown() {
        downloader.shutdown();
    }
}
