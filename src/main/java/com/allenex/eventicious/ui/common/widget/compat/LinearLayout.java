package com.allenex.eventicious.ui.common.widget.compat;

import android.content.Context;
import android.util.AttributeSet;

/**
 * LinearLayout that takes a default style attribute from its subclasses' constructors.
 */
public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
