package com.allenex.eventicious.locale;

import android.content.Context;

/**
 * Finds the app's drawables by name, for art that a build may or may not ship.
 */
public final class ResourceLookup {

    /**
     * The id of the app's drawable with this name, or 0 when the app has none.
     */
    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
