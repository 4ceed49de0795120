package com.allenex.eventicious.services.app.state;

/**
 * FOREGROUND while any activity of the app is started.
 */
public enum AppState {
    FOREGROUND,
    BACKGROUND
}
