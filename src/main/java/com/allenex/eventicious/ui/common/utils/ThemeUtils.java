package com.allenex.eventicious.ui.common.utils;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Reads values of theme attributes from a context's theme.
 */
public final class ThemeUtils {

    /**
     * Returns the resource a theme attribute points at, or 0 when the theme does not set it.
     */
    public static int resolveResourceId(Context context, @AttrRes int attr) {
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /**
     * The theme (style resource) a theme attribute names; 0 when the theme does not set it.
     */
    public static int resolveThemeAttr(Context context, @AttrRes int attr) {
        return resolveResourceId(context, attr);
    }

    /**
     * The theme a theme attribute names, to wrap a view's context in; 0 when the theme does not
     * set it.
     */
    public static int resolveThemeId(Context context, @AttrRes int attr) {
        return resolveResourceId(context, attr);
    }

    /**
     * Returns the colour a theme attribute gives, whether it holds a colour value or points at a
     * colour resource; 0 when the theme does not set it.
     */
    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr) {
        final TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }
}
