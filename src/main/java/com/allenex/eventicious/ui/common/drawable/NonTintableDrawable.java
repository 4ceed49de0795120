package com.allenex.eventicious.ui.common.drawable;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

/**
 * Keeps a drawable's own colours where its container tints all its layers, as a toolbar tints its
 * icons: tints and colour filters set on it are ignored.
 */
@SuppressLint("RestrictedApi")
public final class NonTintableDrawable extends DrawableWrapper {

    public NonTintableDrawable(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void setTint(int tint) {
    }

    @Override
    public void setTintList(ColorStateList tint) {
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
