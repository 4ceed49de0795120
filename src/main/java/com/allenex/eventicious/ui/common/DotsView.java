package com.allenex.eventicious.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.allenex.openplant1.mercurydevelios.R;

/**
 * A row of equal cells, one per character of a code being typed, with a dot in each cell still
 * to be filled in.
 */
public final class DotsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean[] dots = {};

    public DotsView(Context context) {
        this(context, null);
    }

    public DotsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(ContextCompat.getColor(context, R.color.placeholder));
    }

    /**
     * @param dots one entry per cell: true draws a dot in it
     */
    public void setDots(boolean[] dots) {
        this.dots = dots.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dots.length == 0) {
            return;
        }

        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float cell = width / dots.length;
        final float radius = Math.min(cell, height) / 8f;
        final float centerY = getPaddingTop() + height / 2f;

        for (int i = 0; i < dots.length; i++) {
            if (dots[i]) {
                canvas.drawCircle(getPaddingLeft() + cell * (i + 0.5f), centerY, radius, paint);
            }
        }
    }
}
