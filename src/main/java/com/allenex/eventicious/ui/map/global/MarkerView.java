/*
 * Paints one map pin with an optional white-tinted icon and an outlined title below it, either as
 * a bordered circle or, when selected, as a larger outline whose bottom is drawn out into a tail
 * above a ground shadow. Setters for title, icon and color prepare text layouts, a tinted drawable
 * and a gradient shader. Size, paddings and anchor point all switch on the selected state, so it
 * has to be set before the view is measured; onDraw and getAnchorPoint then use the laid out width
 * and height.
 */
package com.allenex.eventicious.ui.map.global;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.allenex.eventicious.ui.common.utils.DisplayUtils;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.Objects;

public class MarkerView extends View {

    private static final float PIN_SIZE_SELECTED_DP = 32;
    private static final float MAX_WIDTH_DP = 180;
    private static final float PIN_BORDER_WIDTH_DP = 3;
    private static final float TEXT_SIZE_DP = 12;
    private static final float TEXT_STROKE_SIZE_DP = 2;
    private static final float SELECTED_PIN_SHADOW_WIDTH_DP = 7;
    private static final float SELECTED_PIN_SHADOW_HEIGHT_DP = 3;
    private static final float PIN_SIZE_DP = 28;
    private static final float PIN_ICON_SIZE_DP = 16;
    private static final float PIN_PADDING_TOP_DP = 2;
    private static final float PIN_PADDING_BOTTOM_DP = 6;
    private static final float SELECTED_PIN_PADDING_TOP_DP = 6;
    /**
     * The negative bottom padding lets the title start slightly above the lower edge of the
     * selected pin's bounds.
     */
    private static final float SELECTED_PIN_PADDING_BOTTOM_DP = -1;

    private static final int PIN_ICON_COLOR = R.color.white;
    private static final int PIN_BORDER_COLOR = R.color.white;
    private static final int PIN_SHADOW_COLOR = 0x510B3B5F;
    private static final int TEXT_COLOR = R.color.dark;
    private static final int TEXT_STROKE_COLOR = R.color.white;
    private static final int SELECTED_PIN_BORDER_SHADOW_COLOR = 0x33391E1D;
    private static final int SELECTED_PIN_SHADOW_COLOR = 0x5A532917;
    private static final int TEXT_MAX_LINES = 2;
    private static final String ELLIPSIZE_TEXT = " ...";

    /**
     * Angles in degrees, clockwise from the positive x axis since screen y points down: the arc
     * starts at 110, sweeps 320 and ends at 430, that is 70, leaving a 40 degree gap centred on
     * straight down (90) for the tail.
     */
    private static final float SELECTED_PIN_START_ANGLE = 110;
    private static final float SELECTED_PIN_END_ANGLE = 70;
    private static final float SELECTED_PIN_SWEEP_ANGLE = 320;

    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPinBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPinShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF selectedPinShadowRect = new RectF();
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titleStrokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private final int maxWidth = DisplayUtils.dpToPx(MAX_WIDTH_DP);
    private final float pinBorderWidth = DisplayUtils.dpToPx(PIN_BORDER_WIDTH_DP);
    private final float pinSize = DisplayUtils.dpToPx(PIN_SIZE_DP);
    private final float selectedPinSize = DisplayUtils.dpToPx(PIN_SIZE_SELECTED_DP);
    private final int pinIconSize = DisplayUtils.dpToPx(PIN_ICON_SIZE_DP);
    private final float pinPaddingTop = DisplayUtils.dpToPx(PIN_PADDING_TOP_DP);
    private final float pinPaddingBottom = DisplayUtils.dpToPx(PIN_PADDING_BOTTOM_DP);
    private final float selectedPinPaddingTop = DisplayUtils.dpToPx(SELECTED_PIN_PADDING_TOP_DP);
    private final float selectedPinPaddingBottom = DisplayUtils.dpToPx(SELECTED_PIN_PADDING_BOTTOM_DP);
    private StaticLayout titleStrokeLayout;
    private StaticLayout titleLayout;
    private String title;
    private Drawable pinIcon;
    /**
     * Cached selected outline and its bounds; both depend only on constants, so each view builds
     * them once on first use.
     */
    private Path selectedPinPath;
    private RectF selectedPinBounds;

    {
        // Runs after the View constructor, so getContext() already works for resolving colors. The
        // shadow oval is centred on the origin so onDraw can place it by translating to the anchor
        // point.
        selectedPinShadowRect.set(-DisplayUtils.dpToPx(SELECTED_PIN_SHADOW_WIDTH_DP) / 2,
                -DisplayUtils.dpToPx(SELECTED_PIN_SHADOW_HEIGHT_DP) / 2,
                DisplayUtils.dpToPx(SELECTED_PIN_SHADOW_WIDTH_DP) / 2,
                DisplayUtils.dpToPx(SELECTED_PIN_SHADOW_HEIGHT_DP) / 2);

        titlePaint.setTextSize(DisplayUtils.dpToPx(TEXT_SIZE_DP));
        titlePaint.setColor(ContextCompat.getColor(getContext(), TEXT_COLOR));
        titlePaint.setTextAlign(Paint.Align.CENTER);

        titleStrokePaint.setTextSize(DisplayUtils.dpToPx(TEXT_SIZE_DP));
        titleStrokePaint.setColor(ContextCompat.getColor(getContext(), TEXT_STROKE_COLOR));
        titleStrokePaint.setStyle(Paint.Style.STROKE);
        titleStrokePaint.setStrokeWidth(DisplayUtils.dpToPx(TEXT_STROKE_SIZE_DP));
        titleStrokePaint.setTextAlign(Paint.Align.CENTER);

        pinPaint.setStyle(Paint.Style.FILL);

        pinBorderPaint.setColor(ContextCompat.getColor(getContext(), PIN_BORDER_COLOR));
        pinBorderPaint.setStyle(Paint.Style.FILL);
        pinBorderPaint.setShadowLayer(DisplayUtils.dpToPx(2f), 0, DisplayUtils.dpToPx(1f), PIN_SHADOW_COLOR);

        selectedPinBorderPaint.setColor(ContextCompat.getColor(getContext(), PIN_BORDER_COLOR));
        selectedPinBorderPaint.setStyle(Paint.Style.STROKE);
        selectedPinBorderPaint.setStrokeWidth(pinBorderWidth);
        selectedPinBorderPaint.setShadowLayer(DisplayUtils.dpToPx(6f), 0, DisplayUtils.dpToPx(2f), SELECTED_PIN_BORDER_SHADOW_COLOR);

        selectedPinShadowPaint.setColor(SELECTED_PIN_SHADOW_COLOR);
        selectedPinShadowPaint.setStyle(Paint.Style.FILL);

        // In the layout editor preview, a selected red pin with a long sample title is shown.
        if (this.isInEditMode()) {
            setPinIcon(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_delete));
            setTitle("Long Pin Title Long Pin Title Long Pin Title Long Pin Title Long Pin Title");
            setSelected(true);
            pinPaint.setColor(Color.RED);
        }
    }

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the title layouts only when the text changes and then requests layout, since the
     * measured height depends on them. The text is first ellipsized to two lines of maxWidth less
     * twice the ellipsis width, and the layout width is the smaller of the stroked text width and
     * maxWidth; e.g. a title measuring 60px gets a 60px, one-line layout.
     */
    public void setTitle(String title) {
        if (!Objects.equals(this.title, title)) {
            this.title = title;
            if (title != null) {
                final float ellipsizeTextSize = titlePaint.measureText(ELLIPSIZE_TEXT);
                final String shortTitle = TextUtils.ellipsize(title, titlePaint, maxWidth * TEXT_MAX_LINES - 2 * ellipsizeTextSize,
                        TextUtils.TruncateAt.END).toString();
                final int width = (int) Math.min(titleStrokePaint.measureText(shortTitle), maxWidth);

                // Two layouts of the same text: the stroke one is drawn first and the fill one
                // over it, giving outlined text.
                titleLayout = new StaticLayout(shortTitle, 0, shortTitle.length(),
                        titlePaint, width,
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false, TextUtils.TruncateAt.END, width);
                titleStrokeLayout = new StaticLayout(shortTitle, 0, shortTitle.length(),
                        titleStrokePaint, width,
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false, TextUtils.TruncateAt.END, width);
            } else {
                titleLayout = null;
                titleStrokeLayout = null;
            }
            requestLayout();
        }
    }

    /**
     * Mutating and wrapping before the white tint keeps the tint from reaching other users of the
     * same resource drawable. Bounds are centred on the origin because onDraw paints the icon
     * after moving to the pin centre; e.g. a 42px icon spans -21 to 21.
     */
    public void setPinIcon(Drawable pinIcon) {
        if (!Objects.equals(this.pinIcon, pinIcon)) {
            if (pinIcon == null) {
                this.pinIcon = null;
            } else {
                this.pinIcon = android.support.v4.graphics.drawable.DrawableCompat.wrap(pinIcon.mutate());
                this.pinIcon.setBounds(
                        -pinIconSize / 2, -pinIconSize / 2,
                        pinIconSize / 2, pinIconSize / 2);
                android.support.v4.graphics.drawable.DrawableCompat.setTint(this.pinIcon, ContextCompat.getColor(getContext(), PIN_ICON_COLOR));
            }
            invalidate();
        }
    }

    /**
     * Builds a vertical gradient from a hue shifted 18 degrees up at the top to the given color at
     * the bottom, spanning the current pin size around the origin. The shift is capped rather than
     * wrapped: hue 350 becomes 359, hue 100 becomes 118. Because the span uses getPinSize, it
     * follows the selected state at the time of the call.
     */
    public void setPinColor(int pinColor) {
        final float[] hsv = new float[3];
        Color.colorToHSV(pinColor, hsv);
        hsv[0] = Math.min(359f, hsv[0] + 18f);
        final int lightPinColor = Color.HSVToColor(hsv);
        pinPaint.setShader(new LinearGradient(
                0, -getPinSize() / 2f,
                0, getPinSize() / 2f,
                lightPinColor, pinColor, Shader.TileMode.CLAMP));
    }

    /**
     * Height is top padding plus pin size plus bottom padding plus title height. Width is the
     * larger of the title layout plus one stroke width, so the outline is not clipped, and the pin
     * size plus one border width; with no title only the pin counts.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float contentHeight = getPinPaddingTop() + getPinSize() + getPinPaddingBottom();
        if (titleStrokeLayout != null) {
            contentHeight += titleStrokeLayout.getHeight();
        }

        setMeasuredDimension(
                (int) Math.max(titleStrokeLayout != null ?
                        titleStrokeLayout.getWidth() + titleStrokePaint.getStrokeWidth() : 0f,
                        getPinSize() + pinBorderWidth),
                (int) contentHeight
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ground shadow is drawn first, centred on the anchor point in pixels, so the pin
        // covers its upper part.
        if (this.isSelected()) {
            canvas.save();
            final PointF anchorPoint = getAnchorPoint();
            canvas.translate(getWidth() * anchorPoint.x, getHeight() * anchorPoint.y);
            canvas.drawOval(selectedPinShadowRect, selectedPinShadowPaint);
            canvas.restore();
        }

        final float pinRadius = pinSize / 2f;

        canvas.save();

        // Moves the origin to the pin centre, where the icon bounds, the selected path and the
        // gradient are all centred.
        canvas.translate(getWidth() / 2, getPinPaddingTop() + pinRadius);

        if (!this.isSelected()) {
            // The border circle is full size and the gradient fill is shrunk by half a border
            // width, leaving a white ring.
            canvas.drawCircle(0, 0, pinRadius, pinBorderPaint);
            canvas.drawCircle(0, 0, pinRadius - pinBorderWidth / 2, pinPaint);
        } else {
            final Path selectedPinPath = getSelectedPinPath();
            // The same path is stroked white for the border and then filled with the gradient.
            canvas.drawPath(selectedPinPath, selectedPinBorderPaint);
            canvas.drawPath(selectedPinPath, pinPaint);
        }

        if (pinIcon != null) {
            pinIcon.draw(canvas);
        }

        canvas.restore();

        canvas.save();
        // Centre-aligned paints centre each title line on x = 0, so the origin goes to the
        // horizontal middle of the view, below the pin and its bottom padding.
        canvas.translate(getWidth() / 2f, getPinPaddingTop() + getPinSize() + getPinPaddingBottom());

        if (titleStrokeLayout != null) {
            titleStrokeLayout.draw(canvas);
        }
        if (titleLayout != null) {
            titleLayout.draw(canvas);
        }
        canvas.restore();
    }

    private Path getSelectedPinPath() {
        if (selectedPinPath == null) {
            selectedPinPath = createSelectedPinPath();
        }
        return selectedPinPath;
    }

    /**
     * Builds the open circle and closes its bottom gap with a tail. After the arc, the contour
     * restarts at the arc end (70 degrees), curves via the 75 degree point to a point a little
     * inward and below it, crosses with a cubic whose control points are pushed down by the span
     * between the 75 and 105 degree points, and returns via 105 degrees to the arc start at 110.
     * Filling closes the contour implicitly.
     */
    private Path createSelectedPinPath() {
        final Path path = new Path();
        final float radius = selectedPinSize / 2;

        final float startX = (float) (radius * Math.cos(Math.toRadians(SELECTED_PIN_START_ANGLE)));
        final float startY = (float) (radius * Math.sin(Math.toRadians(SELECTED_PIN_START_ANGLE)));
        final float endX = (float) (radius * Math.cos(Math.toRadians(SELECTED_PIN_END_ANGLE)));
        final float endY = (float) (radius * Math.sin(Math.toRadians(SELECTED_PIN_END_ANGLE)));

        final RectF oval = new RectF(-radius, -radius, radius, radius);
        path.addArc(oval, SELECTED_PIN_START_ANGLE, SELECTED_PIN_SWEEP_ANGLE);
        path.moveTo(endX, endY);

        // Horizontal width of the gap between the arc ends, used on both axes so the tail points
        // shift in proportion to the gap.
        final float xs = endX - startX;
        final float ys = xs;

        final float startAngle = 105;
        final float endAngle = 75;

        {
            final float x3 = (float) (radius * Math.cos(Math.toRadians(endAngle)));
            final float y3 = (float) (radius * Math.sin(Math.toRadians(endAngle)));

            final float x4 = (float) (radius * Math.cos(Math.toRadians(startAngle)));
            final float y4 = (float) (radius * Math.sin(Math.toRadians(startAngle)));

            final float x2 = x3 - xs * 0.05f;
            final float y2 = y3 + ys * 0.10f;

            final float x5 = x4 + xs * 0.05f;
            final float y5 = y4 + ys * 0.10f;

            path.quadTo(x3, y3, x2, y2);

            final float control1OffsetX = (x3 - x4) * 0.35f;
            final float control2OffsetX = (x3 - x4) * 0.35f;
            final float control1OffsetY = (x3 - x4);
            final float control2OffsetY = (x3 - x4);

            path.cubicTo(x5 + control1OffsetX, y2 + control1OffsetY,
                    x2 - control2OffsetX, y5 + control2OffsetY,
                    x5, y5);

            path.quadTo(x4, y4, startX, startY);
        }

        return path;
    }

    /**
     * The bounds include the tail, so the selected pin size is taller than selectedPinSize.
     */
    private RectF getSelectedPinBounds() {
        if (selectedPinBounds == null) {
            selectedPinBounds = new RectF();
            getSelectedPinPath().computeBounds(selectedPinBounds, false);
        }
        return selectedPinBounds;
    }

    private float getPinSize() {
        return isSelected() ? getSelectedPinBounds().height() : pinSize;
    }

    private float getPinPaddingTop() {
        return isSelected() ? selectedPinPaddingTop : pinPaddingTop;
    }

    private float getPinPaddingBottom() {
        return isSelected() ? selectedPinPaddingBottom : pinPaddingBottom;
    }

    /**
     * Returns the anchor as a fraction of the laid out height, so it needs a completed layout.
     * Unselected, the 2dp added to half the pin size equals the top padding, putting the anchor at
     * the circle centre: a 28dp pin gives 16dp from the top. Selected, it sits at the pin bounds'
     * height plus the negative bottom padding.
     */
    public PointF getAnchorPoint() {
        if (!isSelected()) {
            return new PointF(0.5f, (getPinSize() / 2 + DisplayUtils.dpToPx(2f)) / getHeight());
        } else {
            return new PointF(0.5f, (getPinSize() + getPinPaddingBottom()) / getHeight());
        }
    }

}
