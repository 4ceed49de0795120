/*
 * A ConstraintLayout showing a line of text with an icon, styled by the theme that infoViewTheme
 * resolves to. Construction inflates v_info, finds the text and icon views, and fills them from
 * styled attributes. setText and setIcon replace those values afterwards.
 */
package com.allenex.eventicious.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.StyleableIds;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * View, отображающий надпись с иконкой.
 */
public class InfoView extends ConstraintLayout {

    private final TextView textView;
    private final ImageView iconView;

    public InfoView(Context context) {
        this(context, null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.infoViewStyle);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme wrapper is passed to super, so getContext() and the inflate below both use the
        // resolved theme.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveResourceId(context, R.attr.infoViewTheme)),
                attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(getContext(), R.layout.v_info, this);

        textView = findViewById(R.id.info_text);
        iconView = findViewById(R.id.info_icon);

        final TypedArray array = getContext().obtainStyledAttributes(
                attrs,
                StyleableIds.Styleable.InfoView,
                defStyleAttr,
                0
        );

        // The value at index 1 is read as the icon resource. A result of 0 means none was given,
        // and the layout's own image is kept.
        final int icon = array.getResourceId(1, 0);
        if (icon > 0) {
            iconView.setImageResource(icon);
        }

        // The value at index 0 is used as the text. When the attribute is missing, getString
        // returns null and the TextView shows nothing.
        textView.setText(array.getString(0));

        // Recycled only after both values have been read.
        array.recycle();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setIcon(int drawable) {
        iconView.setImageResource(drawable);
    }
}
