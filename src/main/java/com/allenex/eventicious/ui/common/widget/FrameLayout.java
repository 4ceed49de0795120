/*
 * A FrameLayout that can adjust incoming window insets and forward them to its children. Two
 * styled attributes choose whether insets are dispatched to children and which sides use stable
 * insets instead of system-window insets. While the view is attached, a listener stores the
 * adjusted insets, dispatches them to every child on API 21 and later when dispatch is enabled,
 * and then applies them to this view. Children added later receive the stored insets straight
 * away. onAttachedToWindow registers the listener and onDetachedFromWindow removes it.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.allenex.eventicious.StyleableIds;

public class FrameLayout extends android.widget.FrameLayout {
    /**
     * Exported for the view hierarchy debugger.
     */
    @ViewDebug.ExportedProperty(category = "layout")
    private final boolean dispatchWindowInsets;
    private final android.support.v4.view.OnApplyWindowInsetsListener insetsListener;

    /**
     * Holds the last insets the listener computed. It is null until the first insets arrive, so
     * children added before then get nothing from addView.
     */
    private WindowInsetsCompat windowInsets;

    public FrameLayout(Context context) {
        this(context, null);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableIds.Styleable.FrameLayout, defStyleAttr, 0);

        this.dispatchWindowInsets = a.getBoolean(0, false);

        int insetsSides = a.getInt(1, 0);

        a.recycle();

        this.insetsListener = createInsetsListener(insetsSides);
    }

    /**
     * Programmatic constructor with side flags of 0, so every side uses the system-window insets
     * unchanged.
     */
    public FrameLayout(Context context, boolean dispatchWindowInsets) {
        super(context);

        this.dispatchWindowInsets = dispatchWindowInsets;
        this.insetsListener = createInsetsListener(0);
    }

    private android.support.v4.view.OnApplyWindowInsetsListener createInsetsListener(final int insetsSides) {
        return (view, insets) -> {
            // The insets are wrapped in a new WindowInsetsCompat before adjustment, and the
            // adjusted copy is what the children and this view see.
            windowInsets = computeInsets(new WindowInsetsCompat(insets), insetsSides);

            // Dispatch to the children runs only on API 21 and later.
            if (dispatchWindowInsets && Build.VERSION.SDK_INT >= 21) {
                final int childCount = getChildCount();

                for (int i = 0; i < childCount; ++i) {
                    ViewCompat.dispatchApplyWindowInsets(getChildAt(i), windowInsets);
                }
            }

            // Applies the adjusted insets to this view with the default handling and returns what
            // that handling leaves.
            return ViewCompat.onApplyWindowInsets(view, windowInsets);
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewCompat.setOnApplyWindowInsetsListener(this, insetsListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewCompat.setOnApplyWindowInsetsListener(this, null);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // A child added after insets have arrived gets the stored insets directly, without waiting
        // for the next insets pass.
        if (dispatchWindowInsets && windowInsets != null) {
            ViewCompat.dispatchApplyWindowInsets(child, windowInsets);
        }
    }

    // Side flags: 1 = left, 2 = top, 4 = right, 8 = bottom.
    private static WindowInsetsCompat computeInsets(final WindowInsetsCompat windowInsets, final int sides) {
        // For example, sides 10 (2 and 8) takes stable insets for the top and bottom and
        // system-window insets for the left and right.
        return windowInsets.replaceSystemWindowInsets(
                hasFlag(sides, 1) ? windowInsets.getStableInsetLeft() : windowInsets.getSystemWindowInsetLeft(),
                hasFlag(sides, 2) ? windowInsets.getStableInsetTop() : windowInsets.getSystemWindowInsetTop(),
                hasFlag(sides, 4) ? windowInsets.getStableInsetRight() : windowInsets.getSystemWindowInsetRight(),
                hasFlag(sides, 8) ? windowInsets.getStableInsetBottom() : windowInsets.getSystemWindowInsetBottom());
    }

    /**
     * True only when every bit of flag is set in value.
     */
    private static boolean hasFlag(final int value, final int flag) {
        return (value & flag) == flag;
    }
}
