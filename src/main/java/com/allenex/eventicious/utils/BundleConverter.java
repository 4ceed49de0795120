package com.allenex.eventicious.utils;

import android.os.Bundle;

import java.util.Map;

/**
 * Turns maps of values, as JSON gives them, into bundles.
 */
public final class BundleConverter {

    private BundleConverter() {
    }

    /**
     * Strings, booleans and numbers keep their type (whole numbers that fit an int become ints,
     * other numbers doubles); maps become nested bundles; other values their text. A null map
     * gives an empty bundle.
     */
    public static Bundle toBundle(Map<String, Object> map) {
        final Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            if (value == null) {
                bundle.putString(key, null);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                final double number = ((Number) value).doubleValue();
                if (number == Math.rint(number) && number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                    bundle.putInt(key, (int) number);
                } else {
                    bundle.putDouble(key, number);
                }
            } else if (value instanceof Map) {
                @SuppressWarnings("unchecked") final Map<String, Object> nested = (Map<String, Object>) value;
                bundle.putBundle(key, toBundle(nested));
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
