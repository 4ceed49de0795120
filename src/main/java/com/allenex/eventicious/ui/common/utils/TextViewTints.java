package com.allenex.eventicious.ui.common.utils;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.widget.TextView;

/**
 * Tints compound drawables with the platform API on newer releases, or by wrapping each drawable
 * below them.
 */
public final class TextViewTints {

    /**
     * Sets compound drawable tint in a backward compatible way
     *
     * @param view textView
     * @param tint theme attribute of the tint color
     */
    public static void setCompoundDrawableTint(@NonNull TextView view, @AttrRes int tint) {
        // Resolves the theme attribute to a color resource for the view's context before building
        // the list.
        setCompoundDrawableTint(view, AppCompatResources.getColorStateList(view.getContext(),
                ThemeUtils.resolveResourceId(view.getContext(), tint)));
    }

    /**
     * Sets compound drawable tint in a backward compatible way
     *
     * @param view     textView
     * @param colorRes tint color
     */
    public static void setCompoundDrawableTint2(@NonNull TextView view, @ColorInt int colorRes) {
        setCompoundDrawableTint(view, ColorStateList.valueOf(colorRes), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets compound drawable tint in a backward compatible way
     *
     * @param view       textView
     * @param colorState color state list
     */
    public static void setCompoundDrawableTint(@NonNull TextView view,
                                               @Nullable ColorStateList colorState) {
        setCompoundDrawableTint(view, colorState, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets compound drawable tint in a backward compatible way
     *
     * @param view       textView
     * @param colorState color state list
     * @param mode       tint mode
     */
    public static void setCompoundDrawableTint(@NonNull TextView view,
                                               @Nullable ColorStateList colorState,
                                               @Nullable PorterDuff.Mode mode) {
        if (view == null) {
            return;
        }

        // Only releases above M use the platform compound tint; M and below take the wrapping
        // path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            view.setCompoundDrawableTintList(colorState);
            view.setCompoundDrawableTintMode(mode);

        } else {
            Drawable[] drawables = view.getCompoundDrawables();
            for (int i = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];

                if (drawable != null) {
                    // Wrapped and mutated so the tint doesn't reach other users of the drawable.
                    // Each wrapper is written back to the view straight away.
                    drawable = DrawableCompat.wrap(drawable).mutate();

                    DrawableCompat.setTintList(drawable, colorState);
                    DrawableCompat.setTintMode(drawable, mode);

                    drawables[i] = drawable;
                    // All four slots are set each time from the same array, so wrappers from
                    // earlier iterations are kept.
                    view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                }
            }

            // Start/end drawables are read in a second pass, tinted the same way and put back with
            // setCompoundDrawablesRelative.
            drawables = view.getCompoundDrawablesRelative();
            for (int i = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];

                if (drawable != null) {
                    drawable = DrawableCompat.wrap(drawable).mutate();

                    DrawableCompat.setTintList(drawable, colorState);
                    DrawableCompat.setTintMode(drawable, mode);

                    drawables[i] = drawable;
                    view.setCompoundDrawablesRelative(
                            drawables[0],
                            drawables[1],
                            drawables[2],
                            drawables[3]);
                }
            }
        }
    }
}
