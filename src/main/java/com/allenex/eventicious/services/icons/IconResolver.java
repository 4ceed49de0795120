package com.allenex.eventicious.services.icons;

import com.allenex.openplant1.mercurydevelios.R;

import java.util.Locale;

/**
 * Icons named by the server, such as "star", as drawables named "icon_" + name + "_16".
 */
public final class IconResolver {

    private IconResolver() {
    }

    /**
     * The drawable of the icon name, or fallback when the app has none.
     */
    public static int getIconRes(final String icon, final int fallback) {
        if (icon == null || icon.isEmpty()) {
            return fallback;
        }
        try {
            return R.drawable.class.getField("icon_" + icon.toLowerCase(Locale.US).replace('-', '_') + "_16").getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return fallback;
        }
    }
}
