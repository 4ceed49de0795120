package com.allenex.eventicious.ui.common.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts sizes by the density of the device's display.
 */
public final class DisplayUtils {

    /**
     * Pixels for a size in density-independent pixels, rounded to the nearest whole pixel.
     */
    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
