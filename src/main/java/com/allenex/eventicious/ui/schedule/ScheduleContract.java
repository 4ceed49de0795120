/*
 * Declares the four sides of a schedule list: a view that is told what to draw, a presenter driven
 * by the view's events, a data provider for sessions, days, scroll and focus state, and a source
 * for the event stream and navigation. The presenter sits in the middle, reading from the provider
 * and source and pushing results to the view. Schedule extends each of these interfaces with day
 * and group selection.
 */
package com.allenex.eventicious.ui.schedule;

import android.support.v4.util.Pair;

import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.common.listeners.CheckedListener;
import com.allenex.eventicious.ui.schedule.adapter.DayAdapter;
import com.allenex.eventicious.ui.schedule.adapter.items.ScheduleItem;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Date;
import java.util.List;

/**
 * A schedule list: the rows of the selected day and group, the day strip and the group tabs.
 */
public interface ScheduleContract {

    interface ScheduleView {

        void setGroupMode(SessionGroupModeHandler.GroupMode mode);

        void hideGroupsView(SessionGroupModeHandler.GroupMode mode);

        void showGroups(List<? extends Entity> groups, int currentGroupIndex);

        void hideDaysView();

        void showDays(List<DayAdapter.DayItem> uiDays);

        void setDaySelected(Date selectedDate);

        void setOnFavoriteCheckedListener(CheckedListener<Session> listener);

        void showData(List<? extends ScheduleItem> items);

        /**
         * @param position the adapter position and the pixel offset of its row from the top
         */
        void scroll(Pair<Integer, Integer> position);

        void showPlaceholder();
    }

    interface SchedulePresenter {

        void attachView(ScheduleView view);

        void detachView();

        void onSessionClicked(long sessionId);

        /**
         * Takes the pair in the same form that scroll takes, adapter position first and pixel
         * offset second, so a saved value can be passed back unchanged.
         */
        void saveScrollPosition(Pair<Integer, Integer> position);

        void reload();
    }

    interface ScheduleDataProvider {

        Observable<List<Day>> loadDays();

        /**
         * The sessions of the list; with triggerSearch false some modes give none.
         */
        List<Entity> getSessions(boolean triggerSearch);

        Pair<Integer, Integer> getScrollPosition();

        void setScrollPosition(Pair<Integer, Integer> position);

        /**
         * Returns a Completable, so the caller chooses where the write is observed and how a
         * failure is handled; SchedulePresenterBase subscribes to it and logs errors.
         */
        Completable setFavorite(Session session, boolean favorite);

        Analytics getAnalytics();

        Date getFocusDate();

        void setFocusDate(Date focusDate);

        long getFocusTime();

        void setFocusTime(long focusTime);
    }

    /**
     * The source does no data work: it supplies the event stream and navigates by session id.
     */
    interface ScheduleSource {

        Observable<EventServices.EventData> observeEventId();

        void openSession(long sessionId);
    }
}
