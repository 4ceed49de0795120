package com.allenex.eventicious.ui.event;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.menu.MenuKey;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

/**
 * The key of an event's own screen, shown before the user enters the event. Arriving at it leaves
 * the current event, as EventManagerImpl does for the events list.
 */
public final class EventKey implements ScreenKey {

    /**
     * The source the event screen asks for sign-in as, one of those whose flow comes back to the
     * event's menu.
     */
    private static final int AUTH_SOURCE = 0;

    private final EventInfo event;

    public EventKey(EventInfo event) {
        this.event = event;
    }

    @Override
    public View createView(Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();
        final Event.Model model = new EventModel(event, appComponent);
        final Event.Router router = new EventRouter(context);
        // A user who must sign in goes through the menu's auth flow; any other enters the menu.
        final Event.Presenter presenter = new EventPresenter(model, router,
                () -> model.mustSignIn().flatMapCompletable(signIn -> signIn
                        ? MenuKey.requestAuthorization(context, AUTH_SOURCE).flatMapCompletable(auth -> auth.start())
                        : Completable.fromAction(router::openParticipant).subscribeOn(AndroidSchedulers.mainThread())));

        final EventView view = new EventView(context);
        view.setPresenter(presenter);

        return view;
    }

    /**
     * Two keys are equal when they show the same event.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof EventKey && Objects.equals(event.getKey(), ((EventKey) o).event.getKey());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(event.getKey());
    }
}
