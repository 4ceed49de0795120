/*
 * Derives pixel sizes from a base text size and renders them into a CSS style block prepended to
 * HTML before rendering. The constructor fixes the sizes once; toCss fills the template's four
 * placeholders.
 */
package com.allenex.eventicious.services.richtext;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Locale;

/**
 * Describes parameters of the HTML markup for style customization.
 */
public final class HtmlStyle {
    /**
     * Placeholders in order: base font size, list left margin, large text size, small text size;
     * toCss must pass arguments in this same order.
     */
    private static final String STYLE_TEMPLATE;

    static {
        STYLE_TEMPLATE = TextUtils.join("\n", new Object[]{
            "<style>",
            "* { margin: 0px; font-size: %spx; }",
            "ol, ul { margin-left: %spx; }",
            ".textlarge, .textlarge * { font-size: %spx; }",
            ".textsmall, .textsmall * { font-size: %spx; }",
            ".textheader, .textheader * { font-weight: bold; }",
            "</style>"
        });
    }

    private final int textSize;
    private final int smallTextSize;
    private final int largeTextSize;
    private final int listMargin;

    public HtmlStyle(final TextView tv) {
        // TextView.getTextSize already returns pixels, so it is truncated to int and used directly
        // as the base.
        this(tv.getContext().getResources().getDisplayMetrics(), (int) tv.getTextSize());
    }

    public HtmlStyle(final DisplayMetrics metrics, final int textSize) {
        // 2dp and 20dp converted to pixels and truncated. Example at density 3 with a 42px base:
        // dx is 6, so small is 36 and large is 48, and the list margin is 60.
        final int dx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        final int lm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);

        this.textSize = textSize;
        this.smallTextSize = textSize - dx;
        this.largeTextSize = textSize + dx;
        this.listMargin = lm;
    }

    String toCss() {
        // Locale.US keeps the numbers in ASCII digits so the CSS stays valid under any device
        // locale.
        return String.format(Locale.US, STYLE_TEMPLATE, textSize, listMargin, largeTextSize, smallTextSize);
    }
}
