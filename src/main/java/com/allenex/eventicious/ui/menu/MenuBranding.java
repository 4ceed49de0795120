/*
 * Resolves the theme color once, from the event settings given at construction. openWebsite opens
 * the link stored in the app's string resources; MenuView calls it when the footer's branding is
 * clicked.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.services.links.LinkOpener;
import com.allenex.eventicious.services.theme.ThemeProvider;
import com.allenex.openplant1.mercurydevelios.R;

public final class MenuBranding {

    private final int themeColor;

    MenuBranding(final EventSettings settings) {
        this.themeColor = ThemeProvider.resolveThemeColor(settings);
    }

    public int getThemeColor() {
        return themeColor;
    }

    void openWebsite(final Context context) {
        LinkOpener.open(context, context.getResources().getString(R.string.link_eventicious));
    }

}
