/*
 * Inflates a menu resource as the support inflater does, then goes through the menu's items. Each
 * item whose action view is a MenuView is given the menu and item, so a tap selects it, and a tint
 * from the theme's colorControlNormal.
 */
package com.allenex.eventicious.ui.common.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.view.SupportMenuInflater;
import android.view.Menu;
import android.view.MenuItem;

import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * Inflates a toolbar's menu and hands each MenuView action view its item, tinted with the theme's
 * control colour.
 */
@SuppressLint("RestrictedApi")
public final class ToolbarMenuInflater extends SupportMenuInflater {
    private final Context context;

    public ToolbarMenuInflater(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        super.inflate(menuRes, menu);

        // When the theme does not resolve the attribute to a resource id, the tint stays null and
        // each MenuView gets null.
        final int tintRes = ThemeUtils.resolveResourceId(context, R.attr.colorControlNormal);
        final ColorStateList tint = tintRes != 0 ? AppCompatResources.getColorStateList(context, tintRes) : null;

        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getActionView() instanceof MenuView) {
                final MenuView view = (MenuView) item.getActionView();
                view.setMenuItem(menu, item);
                view.setTint(tint);
            }
        }
    }
}
