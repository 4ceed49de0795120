/*
 * Serves a Picasso request from a bundled asset stored under the MD5 hex key of the request URI.
 * canHandleRequest accepts the request only when that asset opens, and load then opens it again
 * under the same key and hands its stream to Picasso.
 */
package com.allenex.eventicious.services.image;

import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.network.AssetFilter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import okio.Okio;

/**
 * Lets Picasso load the images bundled with the app from the assets, instead of their URLs.
 */
public final class AssetRequestHandler extends RequestHandler {
    private final AssetFileProvider assets;
    private final AssetFilter filter;

    public AssetRequestHandler(final AssetFileProvider assets) {
        this.assets = assets;
        this.filter = new AssetFilter(assets);
    }

    @Override
    public boolean canHandleRequest(final Request request) {
        return request.uri != null && filter.accepts(request.uri);
    }

    @Override
    public Result load(final Request request, final int networkPolicy) throws IOException {
        // Reported as loaded from disk because the bytes come from the app's assets, not the
        // network.
        return new Result(Okio.source(assets.open(AssetFilter.keyOf(request.uri))), Picasso.LoadedFrom.DISK);
    }
}
