/*
 * Decodes a whole image in one pass from the path given at construction, opened through
 * ImageStreams; the uri passed to decode is not used.
 */
package com.allenex.eventicious.services.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.decoder.ImageDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the whole image at the path given at construction, web images included.
 */
public final class UriBitmapDecoder implements ImageDecoder {

    private final String path;

    public UriBitmapDecoder(final String path) {
        this.path = path;
    }

    @Override
    public Bitmap decode(final Context context, final Uri uri) throws Exception {
        try (InputStream input = ImageStreams.open(context, Uri.parse(path))) {
            final Bitmap bitmap = BitmapFactory.decodeStream(input);
            // decodeStream returns null rather than throwing when it cannot read the bytes as an
            // image, so that case becomes an IOException naming the path.
            if (bitmap == null) {
                throw new IOException("Cannot decode " + path);
            }
            return bitmap;
        }
    }
}
