/*
 * An image view that rounds its corners by a styled radius and also serves as a Picasso
 * Transformation. Bitmap drawables passed to setImageDrawable are wrapped in a RoundedDrawable
 * with that radius, and other drawables pass through unchanged. As a Transformation it turns
 * loaded bitmaps into rounded ones. Its cache key includes the radius, so results with different
 * rounding are cached apart.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.allenex.eventicious.StyleableIds;
import com.squareup.picasso.Transformation;

public class ImageView extends AppCompatImageView implements Transformation {
    /**
     * A value of zero or less turns off rounding throughout this class.
     */
    private int cornerRadius;

    public ImageView(Context context) {
        this(context, null);
    }

    public ImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.ImageView, defStyle, 0);

        cornerRadius = a.getDimensionPixelOffset(0, 0);

        a.recycle();

        // Reapplies the drawable set from XML during super construction, because cornerRadius was
        // still 0 at that point and the drawable was not rounded.
        if (cornerRadius > 0) {
            setImageDrawable(getDrawable());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(createDrawable(drawable));
    }

    /**
     * Builds a drawable from a raw bitmap: rounded when a radius is set, otherwise a plain
     * BitmapDrawable using this view's resources.
     */
    public Drawable createDrawable(Bitmap bitmap) {
        if (cornerRadius > 0) {
            final RoundedDrawable drawable =
                    RoundedDrawable.fromBitmap(bitmap);

            drawable.setCornerRadius(cornerRadius);

            return drawable;
        } else {
            return new BitmapDrawable(getResources(), bitmap);
        }

    }

    private Drawable createDrawable(Drawable drawable) {
        // Only bitmap drawables are rounded, and only when a radius is set.
        if (cornerRadius > 0 && (drawable instanceof BitmapDrawable)) {
            final RoundedDrawable roundedDrawable =
                    (RoundedDrawable) RoundedDrawable.fromDrawable(drawable);

            roundedDrawable.setCornerRadius(cornerRadius);

            return roundedDrawable;
        }

        return drawable;
    }

    /**
     * Picasso rounds loaded bitmaps through this view, as createDrawable(Bitmap) rounds them.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        if (cornerRadius <= 0) {
            return source;
        }
        final Bitmap rounded = ((RoundedDrawable) createDrawable(source)).toBitmap();
        // Recycles the source only when a new bitmap was produced, so the replaced input is
        // released.
        if (rounded != source) {
            source.recycle();
        }
        return rounded;
    }

    @Override
    public String key() {
        // For example, a radius of 12 gives the key "corners:12".
        return "corners:" + cornerRadius;
    }
}
