package com.allenex.eventicious.ui.common.content;

/**
 * The view of a screen shown in the navigation history.
 */
public interface ContentView {

    /**
     * Handles the back button.
     *
     * @return {@code true} if the back button was handled, {@code false} otherwise
     */
    boolean onBackPressed();
}
