/*
 * Supplies a view factory for the inflater wrapper that turns each "ImageView" tag into this
 * package's ImageView, built from the same context and attributes, and returns null for any other
 * tag name.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.minyushov.inflater.InflaterContextWrapper;

import java.util.Objects;

public final class ImageViewInflaterFactory implements InflaterContextWrapper.ViewFactory {

    @Override public View createView(
            final Context context,
            final View parent,
            final String name,
            final AttributeSet attrs) {
        if (Objects.equals(name, "ImageView")) {
            return new ImageView(context, attrs);
        }
        return null;
    }
}
