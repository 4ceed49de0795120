/*
 * Declares the contracts for per-event services. These are a provider that hands out each service,
 * the EventManager that owns the current event and the EventData view of one event. They also
 * cover settings persistence, refreshing the current event and favorite toggles. Most default
 * methods are aliases that return observeEvents, observeCurrentEvent or an EventData getter
 * unchanged. An EventManager implementer therefore supplies the four abstract methods and whatever
 * DispatcherListener declares.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.api.events.EventStrings;
import com.allenex.eventicious.services.session.SessionService;
import com.allenex.eventicious.ui.common.navigation.dispatcher.DispatcherListener;

import java.util.List;

public interface EventServices {

    /**
     * ServicesProviderImpl answers each paired accessor (eventManager and getEventManager,
     * questionsUpdater and getQuestionsUpdater) with the same instance.
     */
    interface ServicesProvider {

        EventManager eventManager();

        SettingsStorage settingsStorage();

        CurrentEventActions currentEventActions();

        SessionTracker sessionTracker();

        QuestionsUpdater questionsUpdater();

        FavoritesActions favoritesActions();

        EventManager getEventManager();

        QuestionsUpdater getQuestionsUpdater();

        SessionService getSessionService();
    }

    interface EventManager extends DispatcherListener {

        /**
         * In EventManagerImpl this emits the current event on subscribe and on each change,
         * including the placeholder with id -1L while none is chosen.
         */
        io.reactivex.Observable<EventData> observeEvents();

        io.reactivex.Maybe<EventData> observeCurrentEvent();

        /**
         * In EventManagerImpl nothing happens until the returned Completable is subscribed.
         */
        io.reactivex.Completable switchEvent(long eventId);

        io.reactivex.Completable restoreCurrentEvent();

        /**
         * The same stream as observeEvents, under the names the screens call it by.
         */
        default io.reactivex.Observable<EventData> observeEvent() {
            return observeEvents();
        }

        default io.reactivex.Observable<EventData> observeEventData() {
            return observeEvents();
        }

        default io.reactivex.Observable<EventData> getEventData() {
            return observeEvents();
        }

        /**
         * The events whose components the screens pick with ComponentRxOperators.
         */
        default io.reactivex.Observable<EventData> observeComponents() {
            return observeEvents();
        }

        default io.reactivex.Observable<EventData> getComponents() {
            return observeEvents();
        }

        /**
         * The current event, or the -1L placeholder while none is chosen.
         */
        default io.reactivex.Maybe<EventData> getCurrentEvent() {
            return observeEvents().firstElement();
        }

        /**
         * The same as observeCurrentEvent: empty while no event is chosen.
         */
        default io.reactivex.Maybe<EventData> getEvent() {
            return observeCurrentEvent();
        }

        default io.reactivex.Maybe<EventData> currentEvent() {
            return observeCurrentEvent();
        }
    }

    interface EventData {

        /**
         * The placeholder event reports -1L here.
         */
        long getId();

        io.reactivex.Observable<EventSettings> observeSettings();

        io.reactivex.Observable<List<EventComponent>> observeComponents();

        io.reactivex.Observable<EventStrings> observeStrings();

        /**
         * getId, observeSettings and observeComponents under the names the screens call them by.
         */
        default long getEventId() {
            return getId();
        }

        /**
         * The user's profile in an event is stored under the event's id.
         */
        default long getProfileId() {
            return getId();
        }

        default io.reactivex.Observable<EventStrings> getStrings() {
            return observeStrings();
        }

        default io.reactivex.Observable<EventSettings> getSettings() {
            return observeSettings();
        }

        default io.reactivex.Observable<EventSettings> loadSettings() {
            return observeSettings();
        }

        default io.reactivex.Observable<List<EventComponent>> getComponents() {
            return observeComponents();
        }
    }

    interface SettingsStorage {

        /**
         * The event id and platform together pick the file that SettingsStorageImpl reads, through
         * fileProvider.fileFor.
         */
        io.reactivex.Single<EventSettings> loadSettings(long eventId, String platform);

        /**
         * Writes the same file that loadSettings reads for this event id and platform.
         */
        io.reactivex.Completable saveSettings(long eventId, String platform, EventSettings settings);
    }

    interface CurrentEventActions {

        io.reactivex.Observable<Long> observeEventId();

        io.reactivex.Completable updateEvent(long eventId);

        io.reactivex.Completable updateEvent(long eventId, String slug);
    }

    interface FavoritesActions {

        /**
         * state true marks the session as a favorite and false unmarks it. FavoritesSync passes
         * this to its repository, and its periodic sync later sends the pending creates and
         * deletes.
         */
        io.reactivex.Completable setSessionFavorite(long eventId, long sessionId, boolean state);

        io.reactivex.Completable setAttendeeFavorite(long eventId, long attendeeId, boolean state);
    }
}
