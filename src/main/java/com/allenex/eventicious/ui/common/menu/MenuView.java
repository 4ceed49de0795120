package com.allenex.eventicious.ui.common.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

/**
 * The action view of a toolbar menu item. ToolbarMenuInflater gives it its item and the toolbar's
 * tint; a tap on it selects the item as a tap on a plain menu item would.
 */
public abstract class MenuView extends FrameLayout {

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setMenuItem(Menu menu, MenuItem menuItem) {
        setOnClickListener(view -> menu.performIdentifierAction(menuItem.getItemId(), 0));
        onMenuItemSet(menuItem);
    }

    /**
     * Shows the item; subclasses take its icon or title.
     */
    protected void onMenuItemSet(MenuItem menuItem) {
    }

    public abstract void setTint(ColorStateList tint);
}
