package com.allenex.eventicious.ui.common.utils;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ProgressBar;

/**
 * Tints ProgressBar drawables with the platform tint APIs on newer releases, and by wrapping
 * drawables with DrawableCompat below them.
 */
public final class ProgressBarTints {
    /**
     * Sets progress bar indeterminate tint in a backward compatible way.
     *
     * @param bar  progress bar to set tint
     * @param tint tint for progress bar
     */
    public static void setIndeterminateTint(ProgressBar bar, @ColorInt int tint) {
        setIndeterminateTint(bar, ColorStateList.valueOf(tint));
    }

    /**
     * Sets progress bar indeterminate tint in a backward compatible way
     *
     * @param bar  progress bar to set tint
     * @param tint tint for progress bar
     */
    public static void setIndeterminateTint(final ProgressBar bar, @Nullable ColorStateList tint) {
        setIndeterminateTint(bar, tint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets progress bar indeterminate tint in a backward compatible way.
     *
     * @param bar  progress bar to set tint
     * @param tint tint for progress bar
     * @param mode tint mode
     */
    public static void setIndeterminateTint(final ProgressBar bar, @Nullable ColorStateList tint,
                                            @Nullable PorterDuff.Mode mode) {
        // A null bar is ignored.
        if (bar == null) {
            return;
        }

        // Lollipop and above use the platform indeterminate tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setIndeterminateTintList(tint);
            bar.setIndeterminateTintMode(mode);
        } else {
            Drawable indeterminateDrawable = bar.getIndeterminateDrawable();
            if (indeterminateDrawable != null) {
                // Wrapped and mutated so the tint doesn't spread to other users of the same
                // drawable state. The wrapper takes effect only once it is set back on the bar.
                indeterminateDrawable = DrawableCompat.wrap(indeterminateDrawable).mutate();

                DrawableCompat.setTintList(indeterminateDrawable, tint);
                DrawableCompat.setTintMode(indeterminateDrawable, mode);

                bar.setIndeterminateDrawable(indeterminateDrawable);
            }
        }
    }

    /**
     * Sets progress bar progress tint in a backward compatible way.
     *
     * @param bar  progress bar to set tint
     * @param tint tint for progress bar
     */
    public static void setProgressTint(ProgressBar bar, @ColorInt int tint) {
        setProgressTint(bar, ColorStateList.valueOf(tint));
    }

    /**
     * Sets progress bar progress tint in a backward compatible way.
     *
     * @param bar  progress bar to set tint
     * @param tint tint for progress bar
     */
    public static void setProgressTint(final ProgressBar bar, @Nullable ColorStateList tint) {
        setProgressTint(bar, tint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets progress bar progress tint in a backward compatible way.
     *
     * @param bar  progress bar to set tint
     * @param tint tint for progress bar
     * @param mode tint mode
     */
    public static void setProgressTint(final ProgressBar bar, @Nullable ColorStateList tint,
                                       @Nullable PorterDuff.Mode mode) {
        if (bar == null) {
            return;
        }

        // The platform progress tint is used only above Lollipop; Lollipop itself takes the
        // drawable path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            bar.setProgressTintList(tint);
            bar.setProgressTintMode(mode);
        } else {
            tintDrawable(bar, tint, mode, android.R.id.progress, true);
        }
    }

    /**
     * For a LayerDrawable, only the layer with targetId is tinted. Any other drawable is tinted
     * whole, but only when fromPlatform is true.
     */
    private static void tintDrawable(ProgressBar bar, ColorStateList tint, PorterDuff.Mode tintMode,
                                     int targetId, boolean fromPlatform) {
        Drawable progressDrawable = bar.getProgressDrawable();
        if (progressDrawable != null) {
            boolean hasTint = false;
            if (progressDrawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
                Drawable layer = layerDrawable.findDrawableByLayerId(targetId);

                // For a ScaleDrawable layer, a color filter goes on its inner drawable. The color
                // is picked for that drawable's state at call time and is not re-picked on later
                // state changes.
                if (layer instanceof ScaleDrawable) {
                    layer = layer.mutate();
                    Drawable scaledDrawable = ((ScaleDrawable) layer).getDrawable();
                    if (scaledDrawable != null) {
                        // A null tint or mode clears the filter instead of applying one.
                        if (tint != null && tintMode != null) {
                            scaledDrawable.setColorFilter(
                                    tint.getColorForState(scaledDrawable.getState(), tint.getDefaultColor()),
                                    tintMode);
                        } else {
                            scaledDrawable.clearColorFilter();
                        }
                    }
                } else {
                    // Any other layer type is wrapped, and the wrapper replaces the layer by id
                    // below.
                    layer = DrawableCompat.wrap(layer).mutate();
                    DrawableCompat.setTintList(layer, tint);
                    DrawableCompat.setTintMode(layer, tintMode);
                }

                layerDrawable.setDrawableByLayerId(targetId, layer);
                // Any LayerDrawable counts as handled here; the whole-drawable fallback applies
                // only to non-layer drawables.
                hasTint = true;
            }

            if (!hasTint && fromPlatform) {
                progressDrawable = DrawableCompat.wrap(progressDrawable).mutate();
                DrawableCompat.setTintList(progressDrawable, tint);
                DrawableCompat.setTintMode(progressDrawable, tintMode);
            }
            // Set back in every case, so the bar picks up the new layer or wrapper.
            bar.setProgressDrawable(progressDrawable);
        }
    }
}
