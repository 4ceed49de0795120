package com.allenex.eventicious.services.links;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allenex.eventicious.logging.Logger;

/**
 * Opens links in the app that handles them, such as a browser.
 */
public final class LinkOpener {

    private LinkOpener() {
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
