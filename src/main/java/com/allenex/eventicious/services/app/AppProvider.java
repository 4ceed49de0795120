package com.allenex.eventicious.services.app;

import com.allenex.eventicious.services.app.badge.Badge;
import com.allenex.eventicious.services.app.state.AppState;

import io.reactivex.Observable;

/**
 * State of the app as a whole.
 */
public interface AppProvider {

    interface AppStateSource {

        /**
         * Emits the current state, then each change.
         */
        Observable<AppState> state();

        boolean isBackground();
    }

    interface BadgeSource {

        /**
         * Emits the badge of the app's menu, then each change.
         */
        Observable<Badge> badges();
    }
}
