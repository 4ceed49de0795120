package com.allenex.eventicious.ui.common.navigation;

/**
 * Lets a screen go back as the back key does.
 */
public interface NavigationService {

    void onBackPressed();
}
