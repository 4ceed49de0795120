package com.allenex.eventicious.services.flags;

import android.content.Context;

import java.util.Locale;

/**
 * Flag pictures of countries, drawables named "flag_" and the region code, e.g. flag_gb.
 */
public final class CountryFlags {

    private CountryFlags() {
    }

    /**
     * The flag of the region code, or 0 (no picture) when there is none.
     */
    public static int getFlagResId(final Context context, final String regionCode) {
        if (regionCode == null) {
            return 0;
        }
        return context.getResources().getIdentifier("flag_" + regionCode.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }
}
