package com.allenex.eventicious.ui.splash;

import android.content.Context;

import com.allenex.eventicious.ui.events.EventsKey;
import com.allenex.eventicious.ui.menu.MenuKey;

import flow.Direction;
import flow.Flow;
import flow.History;

/**
 * Replaces the whole history, the splash included, with the start screen; or, when the splash
 * was put over a history restored with the activity, takes the splash off it.
 */
final class SplashRouter {

    private final Context context;

    SplashRouter(Context context) {
        this.context = context;
    }

    void openEvents() {
        Flow.get(context).setHistory(History.single(new EventsKey()), Direction.REPLACE);
    }

    /**
     * @param overEvents whether the events list stays beneath the menu
     */
    void openMenu(boolean overEvents) {
        final Flow flow = Flow.get(context);
        final History current = flow.getHistory();
        if (current.size() > 1) {
            final History.Builder restored = current.buildUpon();
            restored.pop();
            flow.setHistory(restored.build(), Direction.REPLACE);
            return;
        }

        final History.Builder history = History.emptyBuilder();
        if (overEvents) {
            history.push(new EventsKey());
        }
        history.push(new MenuKey());
        flow.setHistory(history.build(), Direction.REPLACE);
    }
}
