package com.allenex.eventicious.ui.common;

import android.content.Context;
import android.view.View;

/**
 * The key of a screen in the navigation history; it builds the screen's view.
 */
public interface ScreenKey {

    View createView(Context context);
}
