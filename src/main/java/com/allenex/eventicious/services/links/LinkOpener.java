package com.allenex.eventicious.services.links;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allenex.eventicious.logging.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Opens links in the app that handles them, such as a browser.
 */
public final class LinkOpener {

    private LinkOpener() {
    }

    /**
     * Opens the position in a maps app, marked with the title.
     */
    public static void open(final Context context, final LatLng position, final String title) {
        final String point = String.format(Locale.US, "%f,%f", position.latitude, position.longitude);

        open(context, "geo:" + point + "?q=" + Uri.encode(point + "(" + title + ")"));
    }

    public static void open(final Context context, final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("LinkOpener", "No app opens %s", url);
        }
    }
}
