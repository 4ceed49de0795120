/*
 * Starts and stops one ChatSession per event, so that sessions exist only while the app is in the
 * foreground and only for stored events whose settings include a chat component. The constructor
 * subscribes once to the app state. In the foreground it combines the event settings stream with
 * the stored events, loads each event's settings in its resolved content language, and emits the
 * events that have a ChatComponent. Any other app state emits an empty list. Each emitted list is
 * reconciled against the sessions map under the map's lock, and getSession takes the same lock to
 * look a session up.
 */
package com.allenex.eventicious.services.chats;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.api.events.components.ChatComponent;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.locale.ContentLocaleResolver;
import com.allenex.eventicious.services.locale.LocaleManager;

import io.reactivex.Maybe;
import io.reactivex.internal.functions.Functions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.IterableUtils;

/**
 * Приведет настройки всех переписок в соответствие с пришедшими настройками событий
 */
final class ChatSessionManager implements Chats.ChatSessionProvider {

    /**
     * Sessions keyed by event id; every read and write holds this map's lock, because
     * reconciliation runs on an io thread while getSession may be called from any thread.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Long, ChatSession> sessions = new HashMap<>();

    @SuppressLint("CheckResult")
    ChatSessionManager(AppConfig config,
                       EventServices.EventManager eventManager,
                       EventServices.SettingsStorage settingsStorage,
                       EventDatabase2.EventQuery eventQuery,
                       EventDatabase2.EventDao eventDao,
                       EventDatabase2.ChatDao chatDao,
                       LocaleManager localeManager,
                       KeyValueStorage keyValueStorage,
                       AppProvider.AppStateSource appStateSource) {
        ContentLocaleResolver localeResolver = new ContentLocaleResolver(localeManager, keyValueStorage, eventQuery);

        appStateSource.state().observeOn(io.reactivex.schedulers.Schedulers.io())
            .switchMap(state -> {
                if (state == AppState.FOREGROUND) {
                    // The event list is compared by its id/attendee pairs, so changes to other
                    // event fields do not trigger a new pass, while a changed attendee id does.
                    // Each distinct settings value also recomputes the list.
                    return io.reactivex.Observable.combineLatest(eventManager.observeEventData()
                            .switchMap(EventServices.EventData::getSettings)
                            .distinctUntilChanged(),
                        eventDao.observeEvents()
                            .distinctUntilChanged(entities -> org.apache.commons.collections4.CollectionUtils.collect(entities, entity -> entity.getId() + "/" + entity.getAttendeeId())),
                        (settings, entities) -> entities)
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .switchMapSingle(eventEntities -> io.reactivex.Observable.just(eventEntities)
                            .flatMapIterable(Functions.identity())
                            .flatMapSingle(eventEntity -> localeResolver.resolveContentLocale(eventEntity.getId())
                                .flatMap(language -> settingsStorage.loadSettings(eventEntity.getId(), language))
                                .map(settings -> new Pair<>(eventEntity, settings)))
                            .filter(pair -> {
                                // An event is kept if any one of its components is a
                                // ChatComponent; an event with only other components gets no
                                // session.
                                for (EventSettings.Component component : pair.second.getComponents()) {
                                    if (component instanceof ChatComponent) {
                                        return true;
                                    }
                                }

                                return false;
                            })
                            .map(pair -> pair.first)
                            .toList());
                }

                // Outside the foreground, the empty list makes every running session stop.
                return io.reactivex.Observable.just(Collections.<EventEntity>emptyList());
            })
            // A failed read of an event's locale or settings (the event's update may be writing
            // them) is logged, and the sessions are worked out again a moment later, not never.
            .retryWhen(errors -> errors.doOnNext(throwable -> Logger.error("Chat", throwable)).delay(1, TimeUnit.SECONDS))
            .subscribe(eventEntities -> {
                synchronized (sessions) {
                    // A session is kept by event and attendee: one started for another attendee
                    // (the id 0 known before sign-in) stops, and the new attendee's starts below.
                    for (EventEntity eventEntity : eventEntities) {
                        ChatSession running = sessions.get(eventEntity.getId());
                        if (running != null && running.getAttendeeId() != eventEntity.getAttendeeId()) {
                            running.stop();
                            sessions.remove(eventEntity.getId());
                        }
                    }

                    Collection<Long> eventIds = org.apache.commons.collections4.CollectionUtils.collect(eventEntities, EventEntity::getId);
                    // stopIds are running sessions whose event is no longer listed. startIds are
                    // listed events without a session, including those whose session was just
                    // removed above for an attendee change.
                    Collection<Long> stopIds = org.apache.commons.collections4.CollectionUtils.subtract(sessions.keySet(), eventIds);
                    Collection<Long> startIds = org.apache.commons.collections4.CollectionUtils.subtract(eventIds, sessions.keySet());

                    for (Long eventId : stopIds) {
                        sessions.get(eventId).stop();
                        sessions.remove(eventId);
                    }

                    for (Long eventId : startIds) {
                        EventEntity eventEntity = IterableUtils.find(eventEntities, ee -> ee.getId() == eventId);
                        ChatConfig chatConfig = new ChatConfig(String.format(Locale.US, "%s://%s", config.getChatScheme(), config.getChatHost()),
                            eventId,
                            eventEntity.getAttendeeId());
                        ChatSession chatSession = new ChatSession(chatConfig, chatDao, keyValueStorage);
                        sessions.put(eventId, chatSession);
                        // The session is put in the map before start, so getSession can return it
                        // while it is still connecting, and its sends fail until it reaches
                        // STARTED.
                        chatSession.start();
                    }
                }
            });
    }

    @Override
    public Maybe<Chats.Session> getSession(long eventId) {
        // When no session exists for the event, the callable returns null, and fromCallable then
        // completes the Maybe empty.
        return Maybe.fromCallable(() -> {
            synchronized (sessions) {
                return sessions.get(eventId);
            }
        });
    }
}
