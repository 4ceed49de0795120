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

    /**
     * Arrays of views that pick their layout, style or backgrounds from attributes.
     */
    public static final class ContactItemStyleable {
        public static final int[] ContactItemView = R.styleable.ContactItemView;
        public static final int[] PagerView = R.styleable.PagerView;
        public static final int[] QuestionItemView = R.styleable.QuestionItemView;
    }
}
