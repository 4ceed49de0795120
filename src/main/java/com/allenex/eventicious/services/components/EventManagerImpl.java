/*
 * Holds the single current event and swaps it. A BehaviorRelay carries a CurrentEvent, seeded with
 * a placeholder whose id is -1L, which means no event is chosen. switchEvent builds or reuses a
 * CurrentEvent and loads it, records the visit and stores its id under "current_event". It then
 * releases the previous event, publishes the new one and calls join on it. restoreCurrentEvent
 * replays the stored id, and clearCurrentEvent releases the event and goes back to a placeholder;
 * navigating to the events or event screen triggers it. observeEvents includes the placeholder,
 * while observeCurrentEvent skips it.
 */
package com.allenex.eventicious.services.components;

import android.content.Context;

import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.allenex.eventicious.services.sync.EventSyncManager;
import com.allenex.eventicious.services.sync.ImageLoader;
import com.allenex.eventicious.ui.event.EventKey;
import com.allenex.eventicious.ui.events.EventsKey;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;

import java.util.Objects;

final class EventManagerImpl implements EventServices.EventManager {

    private final Context context;
    private final EventServices.SettingsStorage settingsStorage;
    private final EventSyncManager dataRepo;
    private final DatabaseComponent database;
    private final LocaleManager eventServices;
    private final KeyValueStorage preferences;
    private final AppProvider.AppStateSource lifecycle;
    private final AuthContract.AuthOperations favoritesStore;
    /**
     * Seeded in the constructor with the -1L placeholder, so every subscriber gets a value at
     * once.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<CurrentEvent> currentEventRelay;

    EventManagerImpl(Context context,
                     EventServices.SettingsStorage settingsStorage,
                     EventSyncManager dataRepo,
                     DatabaseComponent database,
                     LocaleManager eventServices,
                     KeyValueStorage preferences,
                     AppProvider.AppStateSource lifecycle,
                     AuthContract.AuthOperations favoritesStore) {
        this.context = context;
        this.settingsStorage = settingsStorage;
        this.dataRepo = dataRepo;
        this.database = database;
        this.eventServices = eventServices;
        this.preferences = preferences;
        this.lifecycle = lifecycle;
        this.favoritesStore = favoritesStore;
        this.currentEventRelay = com.jakewharton.rxrelay2.BehaviorRelay.createDefault(new CurrentEvent(context,
                                                                                                      settingsStorage,
                                                                                                      database,
                                                                                                      dataRepo,
                                                                                                      preferences,
                                                                                                      eventServices,
                                                                                                      lifecycle,
                                                                                                      favoritesStore,
                                                                                                      -1L));
    }

    @Override
    public io.reactivex.Completable switchEvent(final long eventId) {
        // Nothing runs until the Completable is subscribed, and the relay is read inside map at
        // subscribe time, not when switchEvent is called.
        return io.reactivex.Single.just(eventId)
                            .map(currentEventId -> {
                                final CurrentEvent currentEventData = currentEventRelay.getValue();
                                final CurrentEvent newEvent;
                                // Switching to the event already current reuses its object:
                                // load(true) runs again on it, and the release step below skips it
                                // because oldEvent == newEvent.
                                if (currentEventData == null || !Objects.equals(currentEventData.getId(), currentEventId)) {
                                    // The old event is released only once the new one has loaded
                                    // and is published.

                                    newEvent = new CurrentEvent(context,
                                                                settingsStorage,
                                                                database,
                                                                dataRepo,
                                                                preferences,
                                                                eventServices,
                                                                lifecycle,
                                                                favoritesStore,
                                                                currentEventId);
                                } else {
                                    newEvent = currentEventData;
                                }
                                return newEvent;
                            })
                            .flatMapCompletable(newEvent -> newEvent.load(true)
                                                   .doOnError((Consumer<Throwable>) error -> {
                                                           // Runs only when load fails; the error still reaches
                                                           // the subscriber, so the visit insert, the stored id
                                                           // and the relay are left as they were.
                                                           newEvent.release();
                                                       })
                                                   // A visit of the event: the auth flow offers quickstart from the
                                                   // events visited.
                                                   .andThen(database.attendeeDao2().insert(newEvent.getId()))
                                                   .andThen(io.reactivex.Completable.fromAction(() -> {
                                                           // Stored under the key that restoreCurrentEvent
                                                           // reads and clearCurrentEvent removes, so the next
                                                           // start reopens this event.
                                                           preferences.putLong("current_event", newEvent.getId());

                                                           // The relay is read again here, after load and the
                                                           // insert, instead of reusing the value read in the
                                                           // map step.
                                                           final CurrentEvent oldEvent = currentEventRelay.getValue();
                                                           if (oldEvent != null && oldEvent != newEvent) {
                                                               oldEvent.release();
                                                           }
                                                           // Published before join, so observers of
                                                           // observeEvents receive the new event before join
                                                           // runs on it.
                                                           currentEventRelay.accept(newEvent);
                                                           newEvent.join();
                                                       })));
    }

    @Override
    public io.reactivex.Completable restoreCurrentEvent() {
        // A missing key yields -1L, which the filter turns into an empty Maybe, so the Completable
        // completes without switching.
        return io.reactivex.Single.fromCallable(() -> preferences.getLong("current_event", -1L))
                         .filter((Predicate<Long>) id -> id != -1L)
                         .flatMapCompletable(this::switchEvent);
    }

    public io.reactivex.Completable clearCurrentEvent() {
        return io.reactivex.Completable.fromAction(() -> {
            final CurrentEvent currentEventData = currentEventRelay.getValue();
            final long currentEvent = currentEventData != null ? currentEventData.getId() : -1L;
            // With the placeholder current nothing happens: no release, no image clear and no new
            // placeholder emitted.
            if (currentEvent != -1L) {
                currentEventData.release();

                ImageLoader.clear(context);

                // Removing the key makes the next restoreCurrentEvent complete without switching.
                preferences.remove("current_event");

                // A fresh placeholder, not the released object, goes into the relay, so observers
                // see id -1L.
                currentEventRelay.accept(new CurrentEvent(context,
                                                          settingsStorage,
                                                          database,
                                                          dataRepo,
                                                          preferences,
                                                          eventServices,
                                                          lifecycle,
                                                          favoritesStore,
                                                          -1L));
            }
        });
    }

    @Override
    public io.reactivex.Maybe<EventServices.EventData> observeCurrentEvent() {
        // Takes only the relay's present value; with the placeholder present the Maybe completes
        // empty instead of waiting for a real event.
        return currentEventRelay.firstElement()
                             .filter((Predicate<CurrentEvent>) data -> data.getId() != -1L)
                             .map(Functions.identity());
    }

    @Override
    public io.reactivex.Observable<EventServices.EventData> observeEvents() {
        // Emits every value, the -1L placeholder included; the identity map only widens the type
        // to EventData.
        return currentEventRelay.map(Functions.identity());
    }

    @Override
    public void onFinishTraversal(final flow.Traversal traversal) {
        final Object currentScreenKey = traversal.destination.top();
        // Arriving at the events list or at an event screen drops the current event; the returned
        // Disposable is not kept.
        if (currentScreenKey instanceof EventsKey || currentScreenKey instanceof EventKey) {
            clearCurrentEvent().subscribe();
        }
    }

    @Override
    public void onStartTraversal(flow.Traversal traversal) {}
}
