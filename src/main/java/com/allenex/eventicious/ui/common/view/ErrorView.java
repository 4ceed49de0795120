/*
 * A LinearLayout that inflates the v_error layout into itself when constructed. The shorter
 * constructors pass a null attribute set and the errorViewStyle theme attribute as the default
 * style.
 */
package com.allenex.eventicious.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.allenex.eventicious.ui.common.widget.compat.LinearLayout;
import com.allenex.openplant1.mercurydevelios.R;

public class ErrorView extends LinearLayout {

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.errorViewStyle);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_error, this);
    }
}
