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
}
