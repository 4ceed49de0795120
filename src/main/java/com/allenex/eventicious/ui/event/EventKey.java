package com.allenex.eventicious.ui.event;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.ui.common.ScreenKey;

/**
 * The key of an event's own screen. Arriving at it leaves the current event, as EventManagerImpl
 * does for the events list.
 */
public final class EventKey extends flow.ClassKey implements ScreenKey {

    @Override
    public View createView(Context context) {
        // The event screen joins the build with the UI issues; until then the key carries only
        // what services use.
        throw new UnsupportedOperationException("The event screen joins the build with the UI");
    }
}
