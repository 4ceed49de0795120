/*
 * Gives the zoomable view tiles of one image. init opens the image once through ImageStreams,
 * builds a region decoder and reports the full size, after which decodeRegion cuts tiles until
 * recycle frees the decoder.
 */
package com.allenex.eventicious.services.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder;

import java.io.InputStream;

/**
 * Decodes tiles of a large image, web images included, for the zoomable image view.
 */
public final class RegionDecoder implements ImageRegionDecoder {

    private BitmapRegionDecoder decoder;

    @Override
    public Point init(final Context context, final Uri uri) throws Exception {
        // The stream is closed as soon as the decoder is built, so later tiles come from the
        // decoder alone.
        try (InputStream input = ImageStreams.open(context, uri)) {
            decoder = BitmapRegionDecoder.newInstance(input, false);
        }
        return new Point(decoder.getWidth(), decoder.getHeight());
    }

    @Override
    public synchronized Bitmap decodeRegion(final Rect rect, final int sampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4, for example, makes a 1024-pixel-wide region a 256-pixel-wide tile,
        // and RGB_565 uses two bytes a pixel instead of four.
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return decoder.decodeRegion(rect, options);
    }

    @Override
    public synchronized boolean isReady() {
        return decoder != null && !decoder.isRecycled();
    }

    @Override
    public synchronized void recycle() {
        decoder.recycle();
    }
}
