package com.allenex.eventicious.ui.common.widget.compat;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

/**
 * Toolbar helpers that work on every supported Android version.
 */
public final class ToolbarCompat {

    private ToolbarCompat() {
    }

    /**
     * Tints the navigation icon, the overflow icon and the icons of the menu items with one colour.
     */
    public static void tintIcons(Toolbar toolbar, int color) {
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));

        final Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setIcon(tint(menu.getItem(i).getIcon(), color));
        }
    }

    private static Drawable tint(Drawable icon, int color) {
        if (icon == null) {
            return null;
        }
        final Drawable wrapped = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(wrapped, color);
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }
}
