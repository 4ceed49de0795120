/*
 * Keeps the accent color of whichever event is current and applies it when the inflater asks this
 * factory for a view. The constructor subscribes to the event manager's events, switches to each
 * event's settings stream and stores the resolved accent color in a field. createView reads that
 * field at each call, so a view takes the color current when it is inflated and keeps it after the
 * event changes.
 */
package com.allenex.eventicious.services.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.services.components.EventServices;
import com.minyushov.inflater.InflaterContextWrapper;

/**
 * Gives the views the app inflates the accent color of the current event: progress bars and
 * pull-to-refresh spinners are made here, in that color. Other tags are left to the next factory.
 */
public final class ThemeService implements InflaterContextWrapper.ViewFactory {

    /**
     * Volatile because the subscription may write it on another thread than the one inflating
     * views; holds the default until the first settings arrive.
     */
    private volatile int accentColor = EventSettings.Branding.DEFAULT_ACCENT_COLOR;

    public ThemeService(final Context context, final EventServices.EventManager eventManager) {
        // switchMap drops the previous event's settings stream when a new event arrives, so a late
        // settings change of an old event cannot overwrite the color.
        eventManager.observeEvents()
                .switchMap(EventServices.EventData::observeSettings)
                .map(ThemeProvider::resolveThemeColor)
                .subscribe(color -> accentColor = color);
    }

    @Override
    public View createView(final Context context, final View parent, final String name, final AttributeSet attrs) {
        switch (name) {
            case "ProgressBar": {
                final ProgressBar view = new ProgressBar(context, attrs);
                // mutate gives this bar its own drawable state, so the filter does not tint other
                // bars built from the same drawable resource.
                view.getIndeterminateDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                return view;
            }
            case "android.support.v4.widget.SwipeRefreshLayout": {
                final SwipeRefreshLayout view = new SwipeRefreshLayout(context, attrs);
                view.setColorSchemeColors(accentColor);
                return view;
            }
            default:
                // Matching is by the exact tag, so a ProgressBar written with its full class name
                // also lands here.
                return null;
        }
    }
}
