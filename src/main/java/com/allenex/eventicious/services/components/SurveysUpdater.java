/*
 * Keeps surveys for the current event in sync while the app is in the foreground. A sync runs at
 * once on an event change, then every five minutes outside a session or every 30 seconds inside
 * one. Each sync reads the last sync date, fetches surveys, marks the hidden ones as hidden and
 * saves the rest in one database batch. A lock-guarded disposable field lets only one sync run at
 * a time.
 */
package com.allenex.eventicious.services.components;

import android.support.v4.util.Pair;
import android.util.LongSparseArray;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.content.Survey;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.mapping.SurveyMapper;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.app.state.AppState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class SurveysUpdater {

    private static final String TAG = "SurveysUpdater";

    private final SessionTracker sessionTracker;

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private final EventServices.EventManager currentEvent;
    private final BundleApi.Apis apis;
    private final DatabaseComponent database;

    private io.reactivex.disposables.Disposable syncDisposable;

    SurveysUpdater(
            EventServices.EventManager currentEvent,
            SessionTracker sessionTracker,
            AppProvider.AppStateSource appStateSource,
            BundleApi.Apis apis,
            DatabaseComponent database) {
        this.currentEvent = currentEvent;
        this.sessionTracker = sessionTracker;
        this.apis = apis;
        this.database = database;

        // Kept outside disposables, so clearing them on background leaves this listener active to
        // restart syncing later.
        appStateSource.state()
                .subscribe(state -> {
                    if (state == AppState.FOREGROUND) {
                        startSync();
                    } else {
                        stopSync();
                    }
                });
    }

    private void startSync() {
        disposables.add(
                currentEvent.observeEvents()
                        .map(EventServices.EventData::getId)
                        .switchMap(eventId -> {
                            // An id of -1 means no current event; the empty stream from switchMap
                            // also stops the previous event's timers.
                            if (eventId == -1) {
                                Logger.log(TAG, "SurveysUpdater is turned off: no current event");
                                return io.reactivex.Observable.empty();
                            } else {
                                Logger.log(TAG, "SurveysUpdater is turned on");

                                // The final map turns the Integer 0 and the Long ticks alike into
                                // the event id; with no throttle, the immediate value and the
                                // in-session zero-delay tick can both reach syncSurveys, where the
                                // second is dropped if the first is still running.
                                return io.reactivex.Observable.merge( //Update items immediately
                                        io.reactivex.Observable.just(0),
                                        //Schedule sync when tracked screen/session changed
                                        sessionTracker.getCurrentSession().switchMap(sessionId -> {
                                            //If user is outside of the session then sync by the 5 minutes timer
                                            if (sessionId == -1) {
                                                // The first timed sync outside a session comes five
                                                // minutes after the session change.
                                                return io.reactivex.Observable.interval(5L, TimeUnit.MINUTES).doOnNext(v -> {
                                                    Logger.log(TAG, "Sync surveys by 5 minutes timer");
                                                });
                                            } else {
                                                // Fires at once and then every 30 seconds while the
                                                // same session stays open.
                                                return io.reactivex.Observable.interval(0, 30, TimeUnit.SECONDS).doOnNext(v -> {
                                                    Logger.log(TAG, "Sync surveys in opened session");
                                                });
                                            }
                                        })
                                ).map(v -> eventId);
                            }
                        })
                        .subscribe(this::syncSurveys)
        );
    }

    private void stopSync() {
        Logger.log(TAG, "SurveysUpdater is turned off: application is in background");
        // clear() keeps the container reusable; a sync already running is not part of it and
        // finishes on its own.
        disposables.clear();
    }

    /**
     * At most one sync runs at a time. While syncDisposable is set, further requests are dropped
     * rather than queued. The field is claimed when a request is accepted, set when the run
     * subscribes and cleared by the end callback.
     */
    private void syncSurveys(long eventId) {
        synchronized(this) {
            if (syncDisposable != null) {
                Logger.log(TAG, "Ignore sync surveys request as it is already executing");
                return;
            }
            // The placeholder claims the slot before subscribing, so a call arriving before
            // doOnSubscribe runs is also rejected.
            syncDisposable = io.reactivex.disposables.Disposables.empty();
        }
        // The stored last sync date for the event is handed to the surveys request.
        database.getSurveys().getLastSyncDate(eventId)
                .flatMapCompletable(lastSyncDate -> apis.getSurveysApi().getSurveys(eventId, lastSyncDate)
                        .map(surveys -> {
                            final List<SurveyMapper.Entity> entities = new ArrayList<>();
                            // Hidden surveys are grouped by their own event id, which can differ
                            // from the event being synced, so one markHidden call covers each such
                            // event.
                            final LongSparseArray<Set<String>> hiddenSurveys = new LongSparseArray<>();
                            // Example: A and B hidden in event 5 and C visible give {5: {A, B}}
                            // and [C], so two writes are batched.
                            for (final Survey survey : surveys) {
                                if (survey.isHidden()) {
                                    Set<String> ids = hiddenSurveys.get(survey.getEventId());
                                    if (ids == null) {
                                        ids = new HashSet<>();
                                        hiddenSurveys.put(survey.getEventId(), ids);
                                    }
                                    ids.add(survey.getId());
                                } else {
                                    entities.add(SurveyMapper.map(survey));
                                }
                            }
                            return new Pair<>(entities, hiddenSurveys);
                        })
                        .flatMapCompletable(i -> {
                            // Sized for one write per hidden-event group plus one per visible
                            // survey; the hidden marks come first in the list, then the saves.
                            final List<io.reactivex.Completable> completables = new ArrayList<>(i.first.size() + i.second.size());
                            for (int j = 0; j < i.second.size(); j++) {
                                final long hiddenEventId = i.second.keyAt(j);
                                final Set<String> ids = i.second.valueAt(j);
                                completables.add(database.getSurveys().markHidden(hiddenEventId, ids));
                            }
                            for (SurveyMapper.Entity entity : i.first) {
                                completables.add(database.getSurveys().saveSurveys(entity.id, entity.data));
                            }
                            return database.applyBatch(completables);
                        }))
                .doOnSubscribe(d -> {
                    synchronized(SurveysUpdater.this) {
                        syncDisposable = d;
                    }
                })
                .doFinally(() -> {
                    synchronized(SurveysUpdater.this) {
                        // doFinally frees the slot after completion, error or disposal.
                        syncDisposable = null;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> Logger.log(TAG, "Sync surveys complete"), e -> {
                    // Only the message is logged; the next tick retries.
                    Logger.log(TAG, "Sync surveys failed %s", e.getMessage());
                });
    }
}
