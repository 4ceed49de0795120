package com.allenex.eventicious.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic and day-relative formatting of dates, in the device's time zone.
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

    /**
     * The formats {@link #format} picks from.
     */
    public static final class DateFormatOptions {
        final DateFormat today;
        final DateFormat yesterday;
        final DateFormat dayMonth;
        final DateFormat fullDate;

        public DateFormatOptions(DateFormat today, DateFormat yesterday, DateFormat dayMonth, DateFormat fullDate) {
            this.today = today;
            this.yesterday = yesterday;
            this.dayMonth = dayMonth;
            this.fullDate = fullDate;
        }
    }

    /**
     * Formats a date with the today or yesterday format when it falls on those days, with the
     * day-month format in the current year, and with the full format otherwise.
     */
    public static String format(DateFormatOptions options, Date date) {
        final Date day = truncateToDay(date);
        final Calendar today = Calendar.getInstance();
        today.setTime(truncateToDay(new Date()));

        if (day.equals(today.getTime())) {
            return options.today.format(date);
        }

        today.add(Calendar.DAY_OF_MONTH, -1);
        if (day.equals(today.getTime())) {
            return options.yesterday.format(date);
        }

        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) == currentYear) {
            return options.dayMonth.format(date);
        }
        return options.fullDate.format(date);
    }
}
