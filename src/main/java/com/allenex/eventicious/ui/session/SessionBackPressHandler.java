package com.allenex.eventicious.ui.session;

import android.content.Context;

/**
 * Back press of the session screen. The screen keeps no state of its own to unwind, so the press
 * is left to the history: a session opened from a link has the splash screen below it (see
 * MainActivity), which leads on into the app.
 */
final class SessionBackPressHandler implements SessionContract.BackPressHandler {

    SessionBackPressHandler(final Context context) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
