package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.api.events.EventStrings;
import com.allenex.eventicious.ui.common.navigation.dispatcher.DispatcherListener;

import java.util.List;

/**
 * Contracts for the services tied to the currently selected event.
 */
public interface EventServices {

    interface ServicesProvider {

        EventManager eventManager();

        SettingsStorage settingsStorage();

        CurrentEventActions currentEventActions();

        SessionTracker sessionTracker();

        QuestionsUpdater questionsUpdater();

        FavoritesActions favoritesActions();
    }

    interface EventManager extends DispatcherListener {

        io.reactivex.Observable<EventData> observeEvents();

        /**
         * In EventManagerImpl this stays empty while the placeholder event with id -1L is current.
         */
        io.reactivex.Maybe<EventData> observeCurrentEvent();

        io.reactivex.Completable switchEvent(long eventId);

        /**
         * In EventManagerImpl this switches to the id saved under "current_event" and does nothing
         * when no id was saved.
         */
        io.reactivex.Completable restoreCurrentEvent();
    }

    interface EventData {

        long getId();

        io.reactivex.Observable<EventSettings> observeSettings();

        /**
         * Components hold the raw type; the filters in FilterTransformer work on the same raw list
         * type.
         */
        io.reactivex.Observable<List<EventComponent>> observeComponents();

        io.reactivex.Observable<EventStrings> observeStrings();
    }

    interface SettingsStorage {

        io.reactivex.Single<EventSettings> loadSettings(long eventId, String platform);

        io.reactivex.Completable saveSettings(long eventId, String platform, EventSettings settings);
    }

    interface CurrentEventActions {

        io.reactivex.Observable<Long> observeEventId();

        io.reactivex.Completable updateEvent(long eventId);

        io.reactivex.Completable updateEvent(long eventId, String slug);
    }

    interface FavoritesActions {

        io.reactivex.Completable setSessionFavorite(long eventId, long sessionId, boolean state);

        io.reactivex.Completable setAttendeeFavorite(long eventId, long attendeeId, boolean state);
    }
}
