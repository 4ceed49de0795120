package com.allenex.eventicious.services.images;

import android.content.Context;
import android.net.Uri;

import com.allenex.eventicious.App;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Opens images by URI: web images through the app's image client and its cache, others through the
 * content resolver, and a bare path as a file.
 */
final class ImageStreams {

    private ImageStreams() {
    }

    static InputStream open(final Context context, final Uri uri) throws IOException {
        final String scheme = uri.getScheme();

        if ("http".equals(scheme) || "https".equals(scheme)) {
            final Response response = App.get(context).getComponent().getPicasso()
                    .newCall(new Request.Builder().url(uri.toString()).build())
                    .execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code() + " for " + uri);
            }
            return response.body().byteStream();
        }
        if (scheme == null) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
