package com.allenex.eventicious.utils;

/**
 * Text helpers that work without an Android runtime.
 */
public final class TextUtils2 {

    private TextUtils2() {
    }

    /**
     * True for null and for a sequence of length zero.
     */
    public static boolean isEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Lowercases the AM/PM marker of a 12-hour time, e.g. "9:05 PM" becomes "9:05 pm". Other
     * text, such as a 24-hour time, is returned unchanged.
     */
    public static String formatAmPm(final String time) {
        return time.replace("AM", "am").replace("PM", "pm");
    }
}
