package com.allenex.eventicious.ui.schedule;

import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;

import io.reactivex.Observable;

import java.util.Date;
import java.util.List;

/**
 * The sessions tab's schedule: the contract of ScheduleContract with a selected day and group.
 */
public interface Schedule {

    interface ScheduleView extends ScheduleContract.ScheduleView {
    }

    interface SchedulePresenter extends ScheduleContract.SchedulePresenter {

        void attachView(ScheduleView view);

        void selectDay(Day day);

        void reselectDay();

        /**
         * @param delay milliseconds to wait before the group's sessions load
         */
        void selectGroup(int position, int delay);
    }

    interface ScheduleDataProvider extends ScheduleContract.ScheduleDataProvider {

        Observable<List<Day>> getDays();

        Observable<AppState> observeAppState();

        Date getSelectedDate();

        void setSelectedDate(Date date);

        void clearSelectedDate();

        /**
         * -1 when no group is selected.
         */
        long getSelectedGroupId();

        void setSelectedGroupId(long groupId);

        SessionGroupModeHandler.GroupMode getGroupMode();
    }

    interface ScheduleSource extends ScheduleContract.ScheduleSource {
    }
}
