package com.allenex.eventicious.ui.event;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.allenex.eventicious.ui.events.EventsKey;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.edit.EditProfileKey;
import com.allenex.eventicious.ui.web.WebKey;
import com.allenex.openplant1.mercurydevelios.R;

import flow.Direction;
import flow.Flow;
import flow.History;

/**
 * Navigation from an event's screen. The user enters the event at its menu, over the events list,
 * so back from the menu returns to the list.
 */
final class EventRouter implements Event.Router {
    private final Context context;

    EventRouter(Context context) {
        this.context = context;
    }

    @Override
    public void openParticipant() {
        enter(History.emptyBuilder().push(new EventsKey()).push(new MenuKey()));
    }

    /**
     * The menu with the editor of the user's profile over it.
     */
    @Override
    public void editParticipant() {
        enter(History.emptyBuilder().push(new EventsKey()).push(new MenuKey()).push(new EditProfileKey(1)));
    }

    @Override
    public void showNotGoing() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.event_not_going)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }

    /**
     * Leaves the event's screen for the events list.
     */
    @Override
    public void hideEvent() {
        Flow.get(context).setHistory(History.single(new EventsKey()), Direction.BACKWARD);
    }

    @Override
    public void buyTicket(String url) {
        Flow.get(context).set(new WebKey(url));
    }

    @Override
    public boolean goBack() {
        return Flow.get(context).goBack();
    }

    private void enter(History.Builder history) {
        Flow.get(context).setHistory(history.build(), Direction.FORWARD);
    }
}
