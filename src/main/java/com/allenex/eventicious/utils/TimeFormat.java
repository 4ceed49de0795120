package com.allenex.eventicious.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times of day with the 12-hour or the 24-hour pattern, as the device is set.
 */
public final class TimeFormat {
    private final java.text.DateFormat format;

    /**
     * @param pattern12hRes string resource with the 12-hour pattern
     * @param pattern24hRes string resource with the 24-hour pattern
     */
    public TimeFormat(final Context context, final int pattern12hRes, final int pattern24hRes) {
        final boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        format = new SimpleDateFormat(context.getString(is24Hour ? pattern24hRes : pattern12hRes), Locale.getDefault());
    }

    public String format(final Date time) {
        return format.format(time);
    }
}
