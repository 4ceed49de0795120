package com.allenex.eventicious;

import com.allenex.openplant1.mercurydevelios.R;

/**
 * The attribute arrays the app's own views read with obtainStyledAttributes. The views read the
 * values by index, so each array keeps the order of its declare-styleable in attrs.xml.
 */
public final class StyleableIds {

    public static final class Styleable {
        public static final int[] InfoView = R.styleable.InfoView;
        public static final int[] PlaceholderView = R.styleable.PlaceholderView;
        public static final int[] FastScrollerHandle = R.styleable.FastScrollerHandle;
        public static final int[] FastScrollerIndicator = R.styleable.FastScrollerIndicator;
        public static final int[] FrameLayout = R.styleable.FrameLayout;
        public static final int[] ImageView = R.styleable.ImageView;
    }
}
