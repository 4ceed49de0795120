/*
 * Groups the types that split post-authentication routing into three roles. A mapper turns a
 * Single of EventEntity into an Action, a listener consumes that Action, and a navigator performs
 * the screen change for it.
 */
package com.allenex.eventicious.ui.registration.common;

import com.allenex.eventicious.db.entities.EventEntity;

import io.reactivex.functions.Consumer;
import io.reactivex.SingleTransformer;

public interface PostAuth {

    /**
     * These two values are the only outcomes a mapper can produce, and every dispatch switch has
     * to handle them.
     */
    enum Action {
        SHOW_WELCOME,
        SHOW_INFO
    }

    interface Navigator {

        void showWelcome();

        void showInfo();

    }

    /**
     * As a SingleTransformer, an implementation can be applied to a Single of EventEntity to yield
     * a Single of Action.
     */
    interface ActionMapper extends SingleTransformer<EventEntity, Action> {}

    interface ActionListener extends Consumer<Action> {}

}
