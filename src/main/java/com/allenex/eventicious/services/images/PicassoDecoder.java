package com.allenex.eventicious.services.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.decoder.ImageDecoder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

/**
 * Decodes the image of the file or URL given at construction through Picasso, so its caches serve it.
 * Once cancelled, it decodes nothing more.
 */
public final class PicassoDecoder implements ImageDecoder {

    private final String file;
    private volatile boolean cancelled;

    public PicassoDecoder(final String file) {
        this.file = file;
    }

    @Override
    public Bitmap decode(final Context context, final Uri uri) throws Exception {
        if (cancelled) {
            throw new IOException("Decoding of " + file + " was cancelled");
        }
        return Uri.parse(file).getScheme() == null
                ? Picasso.get().load(new File(file)).get()
                : Picasso.get().load(file).get();
    }

    public void cancel() {
        cancelled = true;
    }
}
