package com.allenex.eventicious.ui.registration.common;

import com.allenex.eventicious.db.entities.EventEntity;

import io.reactivex.b.g;
import io.reactivex.x;

/**
 * Hooks that decide and perform the screen shown right after authentication.
 */
public interface PostAuth {

    enum Action {
        SHOW_WELCOME,
        SHOW_INFO
    }

    interface Navigator {

        void showWelcome();

        void showInfo();

    }

    /**
     * Turns a stream of events into the Action to take for each.
     */
    interface ActionMapper extends x<EventEntity, Action> {}

    /**
     * Receives each Action the mapper produces.
     */
    interface ActionListener extends g<Action> {}

}
