package com.allenex.eventicious.ui.common.services;

import android.view.Window;

/**
 * Gives screens the hosting activity's window.
 */
public interface WindowService {

    Window getWindow();
}
