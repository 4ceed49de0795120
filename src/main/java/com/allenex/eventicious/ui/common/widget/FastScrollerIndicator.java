/*
 * Shows the current section label in a circular bubble that moves vertically next to a fast
 * scroller, fulfilling the library's SectionIndicator contract. The constructor builds an oval
 * background and a centered label, reads a vertical margin, and starts invisible outside the
 * layout editor. On the first layout it builds a position calculator bounded by that margin at the
 * top and bottom of the parent. setProgress then maps scroll progress to a Y offset, so it depends
 * on a layout having happened first.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.StyleableIds;
import com.allenex.openplant1.mercurydevelios.R;

import xyz.danoz.recyclerviewfastscroller.calculation.position.VerticalScreenPositionCalculator;
import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

public final class FastScrollerIndicator extends FrameLayout implements SectionIndicator<String> {
    private final TextView labelView;
    private final ShapeDrawable background;

    private VerticalScreenPositionCalculator screenPositionCalculator;

    private final int verticalMargin;

    public FastScrollerIndicator(Context context) {
        this(context, null);
    }

    public FastScrollerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        labelView = new TextView(context, null, R.attr.fastScrollerIndicatorStyle);
        background = new ShapeDrawable(new OvalShape());

        final TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableIds.Styleable.FastScrollerIndicator, defStyleAttr, 0);

        // This margin is kept from both the top and the bottom of the parent when onLayout
        // computes the Y range.
        verticalMargin = a.getDimensionPixelSize(0, 0);

        a.recycle();

        // In the layout editor a sample section and color are shown and alpha keeps its default,
        // so the preview is visible. At runtime the view stays hidden until animateAlpha raises
        // it.
        if (isInEditMode()) {
            setSection("A");
            // This goes through the override below, so it paints the oval instead of replacing the
            // background.
            setBackgroundColor(Color.parseColor("#511bdf"));
        } else {
            setAlpha(0F);
        }

        setBackground(background);
        addView(labelView, titleLayoutParams());
    }

    @Override
    public void setProgress(float progress) {
        // Requires onLayout to have run, because screenPositionCalculator stays null until then.
        setY(screenPositionCalculator.getYPositionFromScrollProgress(progress));
    }

    @Override
    public void setSection(String section) {
        this.labelView.setText(section);
    }

    @Override
    public void animateAlpha(float alpha) {
        // Cancels any running view animation before the alpha animation starts.
        clearAnimation();
        animate().alpha(alpha).start();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The bounds are computed once, at the first layout, and later size changes of this view
        // or its parent do not update them. For example, a parent height of 1000, an own height of
        // 80 and a margin of 16 give a Y range of 16 to 904.
        if (screenPositionCalculator == null) {
            int yMin = verticalMargin;
            int yMax = ((ViewGroup) getParent()).getHeight() - getHeight() - verticalMargin;

            xyz.danoz.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider fastScrollerBoundaries =
                    new xyz.danoz.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider(yMin, yMax);

            screenPositionCalculator = new VerticalScreenPositionCalculator(fastScrollerBoundaries);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors the oval instead of replacing the background drawable, which keeps the circular
        // shape.
        background.getPaint().setColor(color);
    }

    private static ViewGroup.LayoutParams titleLayoutParams() {
        LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;

        return layoutParams;
    }
}
