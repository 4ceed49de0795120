/*
 * Draws a fast-scroller handle as an inner child view that carries the background, so the handle's
 * own frame can be larger than the visible bar. Size, inner gutter and alignment come from styled
 * attributes, with a default style as fallback. The constructor then moves any background set by
 * XML or style from this view onto the child, and the background setters keep redirecting to it
 * afterwards.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.allenex.eventicious.StyleableIds;
import com.allenex.openplant1.mercurydevelios.R;

public final class FastScrollerHandle extends FrameLayout {
    private final View backgroundView;

    public FastScrollerHandle(Context context) {
        this(context, null);
    }

    public FastScrollerHandle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollerHandle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableIds.Styleable.FastScrollerHandle, defStyleAttr, R.style.Eventicious_FastScrollerHandle);

        // A width or height of zero or less falls back to MATCH_PARENT below, so zero means the
        // bar fills the handle in that direction.
        int width = a.getDimensionPixelSize(3, 0);
        int height = a.getDimensionPixelSize(1, 0);
        int innerGutter = a.getDimensionPixelOffset(2, 0);

        // 1 aligns the bar to the start, 2 to the end, and any other value centers it (see
        // toLayoutParamGravity).
        int gravity = a.getInteger(0, 0);

        a.recycle();

        backgroundView = new View(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width > 0 ? width : LayoutParams.MATCH_PARENT,
                height > 0 ? height : LayoutParams.MATCH_PARENT,
                toLayoutParamGravity(gravity));

        // The gutter applies only on the side the bar is aligned to, and centered gravity ignores
        // it. For example, gravity 1 with a 4px gutter gives a 4px start margin.
        if (innerGutter > 0) {
            if (gravity == 1) {
                layoutParams.setMarginStart(innerGutter);
            } else if (gravity == 2) {
                layoutParams.setMarginEnd(innerGutter);
            }
        }

        backgroundView.setLayoutParams(layoutParams);

        addView(backgroundView);
        // Takes the background applied during super construction, clears it from this frame and
        // hands it to the child, so only the inner bar is painted.
        final Drawable declaredBackground = getBackground();
        super.setBackground(null);
        backgroundView.setBackground(declaredBackground);
    }

    @Override
    public void setBackground(Drawable background) {
        // The super constructor can set a background before backgroundView is assigned. Such a
        // call goes to the base class, and the constructor moves it to backgroundView.
        if (backgroundView != null) {
            backgroundView.setBackground(background);
        } else {
            super.setBackground(background);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // A color set before backgroundView exists is dropped rather than applied to the frame.
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(color);
        }
    }

    private static int toLayoutParamGravity(int gravity) {
        switch (gravity) {
            case 1:
                return Gravity.START;
            case 2:
                return Gravity.END;
            default:
                return Gravity.CENTER_HORIZONTAL;
        }
    }
}
