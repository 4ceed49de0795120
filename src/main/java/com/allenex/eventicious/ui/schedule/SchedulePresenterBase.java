package com.allenex.eventicious.ui.schedule;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

/**
 * What the schedule presenters share: the attached view, the favourite box, session clicks and the
 * saved scroll position. The favourites presenter works with dataProvider and scheduleSource, the
 * sessions presenter with provider and source; subscriptions and disposable are one set.
 */
public abstract class SchedulePresenterBase {
    protected final CompositeDisposable subscriptions = new CompositeDisposable();
    protected final CompositeDisposable disposable = subscriptions;

    protected ScheduleContract.ScheduleDataProvider dataProvider;
    protected ScheduleContract.ScheduleSource scheduleSource;
    protected Schedule.ScheduleDataProvider provider;
    protected Schedule.ScheduleSource source;

    /**
     * Null while no view is attached.
     */
    protected ScheduleContract.ScheduleView view;

    public void attachView(final ScheduleContract.ScheduleView view) {
        this.view = view;
        view.setOnFavoriteCheckedListener(this::onFavoriteChanged);
    }

    public void detachView() {
        subscriptions.clear();
        view = null;
    }

    public void saveScrollPosition(final Pair<Integer, Integer> position) {
        data().setScrollPosition(position);
    }

    public void onSessionClicked(final long sessionId) {
        (source != null ? source : scheduleSource).openSession(sessionId);
    }

    /**
     * The user checked or cleared a session's favourite box.
     */
    public void onFavoriteChanged(@NonNull final Session session, final boolean isChecked) {
        onSessionSelected(session, isChecked);
    }

    /**
     * Stores the session's favourite state; the write goes on when the view goes, as when the user
     * switches tabs at once.
     */
    public void onSessionSelected(final Session session, final boolean favorite) {
        data().setFavorite(session, favorite)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, this::handleError);
    }

    protected void handleError(final Throwable error) {
        Logger.error(tag(), error);
    }

    /**
     * Whether the list holds at most one session.
     */
    protected boolean isSingleSession() {
        return false;
    }

    /**
     * Whether no day has more than one group.
     */
    protected boolean isSingleGroup() {
        return false;
    }

    @NonNull
    protected SessionGroupModeHandler.GroupMode resolveGroupMode() {
        return SessionGroupModeHandler.GroupMode.NONE;
    }

    protected SessionGroupModeHandler.GroupMode groupMode() {
        return SessionGroupModeHandler.GroupMode.NONE;
    }

    /**
     * Loads the list again; nothing to do by default.
     */
    public void reload() {
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public String tag() {
        return getTag();
    }

    private ScheduleContract.ScheduleDataProvider data() {
        return provider != null ? provider : dataProvider;
    }
}
