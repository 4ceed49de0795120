package com.allenex.eventicious.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar arithmetic on dates, in the device's time zone.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Midnight at the start of the date's day.
     */
    public static Date truncateToDay(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
