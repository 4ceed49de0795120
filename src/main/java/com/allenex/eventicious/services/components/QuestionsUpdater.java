/*
 * Keeps questions and answers for the current event in sync with the server while the app is in
 * the foreground. App-state changes start or stop a schedule built from the current event and the
 * session being viewed. Each tick calls update(), which starts an upload run and a download run.
 * Each run is guarded by its own disposable field under the object's lock, so at most one upload
 * and one download are in flight at a time.
 */
package com.allenex.eventicious.services.components;

import android.content.Context;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.utils.DeviceUtils;

import java.util.concurrent.TimeUnit;

public class QuestionsUpdater {

    private static final String TAG = "QuestionsUpdater";

    /**
     * Holds only the scheduling pipeline from startUpdating(); upload and download runs are not
     * added here, so stopUpdating() does not cancel a run already in flight.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private final EventServices.EventManager currentEvent;

    private final SessionTracker sessionTracker;

    private final QuestionsUploader questionUploader;
    private final QuestionsDownloader questionDownloader;

    private final AnswersUploader answerUploader;
    private final AnswersDownloader answerDownloader;

    private io.reactivex.disposables.Disposable uploadDisposable;

    private io.reactivex.disposables.Disposable downloadDisposable;

    QuestionsUpdater(Context context,
                     EventServices.EventManager currentEvent,
                     SessionTracker sessionTracker,
                     DatabaseComponent database,
                     BundleApi.Apis apis,
                     KeyValueStorage keyValueStorage,
                     AppProvider.AppStateSource appState) {
        this.currentEvent = currentEvent;
        this.sessionTracker = sessionTracker;

        // Passed to both uploaders and to the question downloader.
        final String deviceId = DeviceUtils.getDeviceId(context);

        questionUploader = new QuestionsUploader(database, database.getQuestions(), apis.getQuestionsApi(), deviceId);
        questionDownloader = new QuestionsDownloader(database, database.getQuestions(), apis.getQuestionsApi(), keyValueStorage, deviceId);

        answerUploader = new AnswersUploader(database, database.getQuestions(), apis.getQuestionsApi(), deviceId);
        answerDownloader = new AnswersDownloader(database, database.getQuestions(), apis.getQuestionsApi(), keyValueStorage);

        // This subscription is kept outside disposables, so clearing them on background does not
        // stop the listener that restarts syncing.
        appState.state()
                .subscribe(state -> {
                    if (state == AppState.FOREGROUND) {
                        startUpdating();
                    } else {
                        stopUpdating();
                    }
                });
    }

    private void startUpdating() {
        disposables.add(
                currentEvent.observeEvents()
                        .map(EventServices.EventData::getId)
                        .switchMap(eventId -> {
                            // An id of -1 means no current event; switchMap then swaps in an empty
                            // stream, which also cancels the previous event's timers.
                            if (eventId == -1) {
                                Logger.log(TAG, "QuestionsUpdater is turned off: no current event");
                                return io.reactivex.Observable.empty();
                            } else {
                                Logger.log(TAG, "QuestionsUpdater is turned on");
                                // The immediate eventId and the in-session interval's zero-delay
                                // tick arrive almost together; throttleFirst over one second lets
                                // only the first through, so ticks at 0 ms and 5 ms give one
                                // update.
                                return io.reactivex.Observable.merge( //Update items immediately
                                        io.reactivex.Observable.just(eventId),
                                        //Schedule sync when tracked screen/session changed
                                        sessionTracker.getCurrentSession().switchMap(sessionId -> {
                                            //If user is outside of the session then sync by the 5 minutes timer
                                            if (sessionId == -1) {
                                                // Outside a session the first timed sync comes five
                                                // minutes after the session change, since this
                                                // interval has no zero delay.
                                                return io.reactivex.Observable.interval(5L, TimeUnit.MINUTES).map(v -> eventId).doOnNext(v -> {
                                                    Logger.log(TAG, "Sync questions by 5 minutes timer");
                                                });
                                            } else {
                                                // Inside a session the interval fires at once and
                                                // then every 30 seconds; a new session id restarts
                                                // it through switchMap.
                                                return io.reactivex.Observable.interval(0, 30, TimeUnit.SECONDS).map(v -> eventId).doOnNext(v -> {
                                                    Logger.log(TAG, "Sync questions in opened session");
                                                });
                                            }
                                        })
                                ).throttleFirst(1, TimeUnit.SECONDS);
                            }
                        }).subscribe(this::update)
        );
    }

    private void stopUpdating() {
        // clear() disposes the schedule but leaves the container usable for the next
        // startUpdating().
        disposables.clear();
    }

    public void update(long eventId) {
        // Upload and download are independent; either may be skipped by its own guard while the
        // other starts.
        uploadQuestions(eventId);
        downloadQuestions(eventId);
    }

    /**
     * At most one upload runs at a time. While uploadDisposable is set, new requests are dropped,
     * not queued. The field is set when the request is accepted and cleared by the end callback.
     */
    private void uploadQuestions(long eventId) {
        synchronized(this) {
            if (uploadDisposable != null) {
                Logger.log(TAG, "Ignore upload questions request as it is already executing");
                return;
            }
            // The placeholder claims the slot before subscribing, so a call arriving before
            // doOnSubscribe runs is still rejected.
            uploadDisposable = io.reactivex.disposables.Disposables.empty();
        }
        // concatArray starts the answer upload only after the question upload completes; an error
        // in the question upload skips the answers.
        io.reactivex.Completable.concatArray(
                questionUploader.upload(eventId),
                answerUploader.upload(eventId)
        ).doOnSubscribe(d -> {
            synchronized(QuestionsUpdater.this) {
                uploadDisposable = d;
            }
        }).doFinally(() -> {
            synchronized(QuestionsUpdater.this) {
                // doFinally runs on completion, error and disposal, so the slot is freed in every
                // case.
                uploadDisposable = null;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> Logger.log(TAG, "Upload questions complete"), e -> {
                    // Errors are only logged, so a failed run just waits for the next tick.
                    Logger.log(TAG, "Upload questions failed", e);
                });
    }

    private void downloadQuestions(long eventId) {
        synchronized(this) {
            if (downloadDisposable != null) {
                Logger.log(TAG, "Ignore download questions request as it is already executing");
                return;
            }
            downloadDisposable = io.reactivex.disposables.Disposables.empty();
        }
        // Same guard and ordering as uploads: answers download only after questions complete.
        io.reactivex.Completable.concatArray(
                questionDownloader.download(eventId),
                answerDownloader.download(eventId)
        ).doOnSubscribe(d -> {
            synchronized(QuestionsUpdater.this) {
                downloadDisposable = d;
            }
        }).doFinally(() -> {
            synchronized(QuestionsUpdater.this) {
                downloadDisposable = null;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> Logger.log(TAG, "Download questions complete"), e -> {
                    Logger.log(TAG, "Download questions failed", e);
                });
    }
}
