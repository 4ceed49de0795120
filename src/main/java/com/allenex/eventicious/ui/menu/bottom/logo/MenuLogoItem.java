package com.allenex.eventicious.ui.menu.bottom.logo;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.ui.menu.bottom.MenuLogo;

import java.util.Objects;

/**
 * The row of the logo at the bottom of the menu. Rows of logos with the same image and link are
 * equal.
 */
public final class MenuLogoItem implements MenuLogo.MenuLogoItem {

    private final EventSettings.Branding.MenuLogo logo;

    public MenuLogoItem(EventSettings.Branding.MenuLogo logo) {
        this.logo = logo;
    }

    @Override
    public EventSettings.Branding.MenuLogo getLogo() {
        return logo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final MenuLogoItem that = (MenuLogoItem) o;
        return Objects.equals(logo.getImage(), that.logo.getImage())
                && Objects.equals(logo.getUrl(), that.logo.getUrl());
    }

    @Override
    public int hashCode() {
        return Objects.hash(logo.getImage(), logo.getUrl());
    }
}
