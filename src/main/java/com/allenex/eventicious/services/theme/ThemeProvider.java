package com.allenex.eventicious.services.theme;

import android.content.Context;

import com.allenex.eventicious.api.events.EventSettings;

/**
 * Colors of the event's branding, with the defaults where the event has no branding.
 */
public final class ThemeProvider {

    private final Context context;

    public ThemeProvider(final Context context) {
        this.context = context;
    }

    public int getMenuColor(final EventSettings settings) {
        final EventSettings.Branding branding = settings.getBranding();

        return branding != null ? branding.getMenuColor() : EventSettings.Branding.DEFAULT_MENU_COLOR;
    }

    /**
     * The accent color of the event's branding.
     */
    public static int resolveThemeColor(final EventSettings settings) {
        final EventSettings.Branding branding = settings.getBranding();

        return branding != null ? branding.getAccentColor() : EventSettings.Branding.DEFAULT_ACCENT_COLOR;
    }
}
