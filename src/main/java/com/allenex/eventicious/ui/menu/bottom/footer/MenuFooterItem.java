package com.allenex.eventicious.ui.menu.bottom.footer;

import com.allenex.eventicious.ui.menu.MenuBranding;
import com.allenex.eventicious.ui.menu.bottom.MenuFooter;

/**
 * The branding row at the very bottom of the menu. Rows of the same theme colour are equal.
 */
public final class MenuFooterItem implements MenuFooter.MenuFooterItem {

    private final MenuBranding branding;

    public MenuFooterItem(MenuBranding branding) {
        this.branding = branding;
    }

    @Override
    public MenuBranding getBranding() {
        return branding;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuFooterItem && ((MenuFooterItem) o).branding.getThemeColor() == branding.getThemeColor();
    }

    @Override
    public int hashCode() {
        return branding.getThemeColor();
    }
}
