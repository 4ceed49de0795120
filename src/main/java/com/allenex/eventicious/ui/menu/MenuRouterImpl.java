package com.allenex.eventicious.ui.menu;

import android.content.Context;

import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.ui.events.EventsKey;
import com.allenex.eventicious.ui.profile.info.PersonalInfoKey;

import flow.Direction;
import flow.Flow;
import flow.History;

/**
 * Navigation from the menu. A screen opened from the menu sits above the menu, so back returns to
 * the menu; history is the screen a closeable menu was opened over (or null), which it returns to
 * backwards.
 */
final class MenuRouterImpl implements MenuContract.MenuRouter {

    private final Context context;
    private final Object history;

    MenuRouterImpl(final Context context, final Object history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public void openComponent(final EventComponent component) {
        open(component.getScreen());
    }

    /**
     * Opens the attendee info, in its mode with a toolbar.
     */
    @Override
    public void openSpecial() {
        open(new PersonalInfoKey(1));
    }

    /**
     * Leaves the event's menu for the list of events.
     */
    @Override
    public void close() {
        Flow.get(context).setHistory(History.single(new EventsKey()), Direction.BACKWARD);
    }

    private void open(final Object screen) {
        final Direction direction = screen.equals(history) ? Direction.BACKWARD : Direction.FORWARD;
        Flow.get(context).setHistory(History.emptyBuilder().push(new MenuKey()).push(screen).build(), direction);
    }
}
