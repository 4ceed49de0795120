package com.allenex.eventicious.ui.menu.divider.item;

import com.allenex.eventicious.ui.menu.divider.MenuDivider;

/**
 * The divider row of the menu; all dividers are equal.
 */
public final class MenuDividerItem implements MenuDivider.MenuDividerItem {

    @Override
    public boolean hasDivider() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuDividerItem;
    }

    @Override
    public int hashCode() {
        return MenuDividerItem.class.hashCode();
    }
}
