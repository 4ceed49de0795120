/*
 * Loads the current event's sessions and advertisements, filters both, and groups the dated
 * sessions into days in the order the session source emits them. getDays queries again whenever
 * the event id changes and emits again when either source emits, rebuilding the days and the
 * inherited sessions list each time. The selected day and group are kept in shared preferences
 * with one file per package name. The focus date reads and writes that same stored date, while the
 * focus time is kept only in memory.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.FilterTransformer;
import com.allenex.eventicious.ui.schedule.Day;
import com.allenex.eventicious.ui.schedule.Schedule;
import com.allenex.eventicious.ui.schedule.ScheduleLoader;
import com.allenex.eventicious.ui.schedule.adapter.items.AdvertisementItem;
import com.allenex.eventicious.ui.schedule.adapter.items.DayItem;
import com.allenex.eventicious.ui.schedule.adapter.items.ScheduleItem;
import com.allenex.eventicious.ui.schedule.adapter.items.SessionItemMapper;
import com.allenex.eventicious.utils.DateUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sessions tab's data: the current event's sessions by day, with the selected day and group
 * kept per schedule component.
 */
final class SessionsDataProvider extends ScheduleLoader implements Schedule.ScheduleDataProvider {
    /**
     * These are the preference keys; the selected date is stored as epoch milliseconds.
     */
    private static final String SELECTED_DATE = "selected_date";
    private static final String SELECTED_GROUP = "selected_group";

    private final SharedPreferences selection;
    /**
     * -1 means no focus time has been set. It is not stored, so a new provider starts at -1.
     */
    private long focusTime = -1;

    SessionsDataProvider(final App.AppComponent appComponent, final String packageName) {
        super(appComponent, packageName);

        // Each package name gets its own preferences file, so components built with different
        // package names keep separate selections.
        selection = appComponent.getContext().getSharedPreferences("schedule_selection_" + packageName, Context.MODE_PRIVATE);
    }

    @Override
    protected String getScrollPositionKey() {
        return "current_scroll_position";
    }

    @Override
    protected String getScrollOffsetKey() {
        return "current_scroll_offset";
    }

    /**
     * Sessions without a date are left out. Each day ends with the advertisements for the user's
     * groups.
     */
    @Override
    public Observable<List<Day>> getDays() {
        // switchMap drops the previous event's queries when the event id changes. combineLatest
        // waits until both sessions and advertisements have emitted once, then emits again on each
        // change of either.
        return scheduleSource.observeEventId()
                .map(EventServices.EventData::getId)
                .switchMap(eventId -> Observable.combineLatest(
                        sessionsSource.forAll(eventId, Schedulers.computation())
                                .compose(FilterTransformer.forItems(eventId, filterSource)),
                        appComponent.getDatabase().advertisementDao().getAdvertisements(eventId)
                                .compose(FilterTransformer.forAdvertisements(eventId, filterSource)),
                        Pair::create))
                .map(rowsAndAdvertisements -> {
                    final List<EventDatabase2.SessionRows.SessionRow> rows = rowsAndAdvertisements.first;
                    final List<Day> days = new ArrayList<>();
                    // sessions is the inherited list that getSessions returns. It is cleared and
                    // refilled in place on each emission rather than replaced.
                    sessions.clear();
                    for (final EventDatabase2.SessionRows.SessionRow row : rows) {
                        final DayItem item = SessionItemMapper.map(row);
                        // A session without a date cannot be placed in a day, so it is left out of
                        // both the days and the sessions list.
                        if (!item.hasDate()) {
                            continue;
                        }
                        sessions.add(row.getSession());

                        final Date date = DateUtils.truncateToDay(item.getDate());
                        // A new Day starts whenever the truncated date differs from the last day's
                        // date, so rows must arrive sorted by date. For example, rows dated Mon,
                        // Tue, Mon would give three days, two of them Monday.
                        Day day = days.isEmpty() ? null : days.get(days.size() - 1);
                        if (day == null || !day.getDate().equals(date)) {
                            day = new Day(date);
                            days.add(day);
                        }
                        day.addItem(item);
                    }
                    for (final Day day : days) {
                        // The day's items are copied before any advertisement is added, so each
                        // advertisement gets only the session items and not the advertisements
                        // added before it.
                        final List<ScheduleItem> sessionItems = new ArrayList<>(day.getItems());
                        for (final Advertisement advertisement : rowsAndAdvertisements.second) {
                            day.addItem(new AdvertisementItem(advertisement, sessionItems));
                        }
                    }
                    // The days are handed to the loader before they are passed downstream.
                    setDays(days);
                    return days;
                });
    }

    @Override
    public Observable<List<Day>> loadDays() {
        return getDays();
    }

    @Override
    public Observable<AppState> observeAppState() {
        return appComponent.getAppState().state();
    }

    @Override
    public List getSessions(final boolean triggerSearch) {
        return sessions;
    }

    /**
     * Null when no day was selected.
     */
    @Override
    public Date getSelectedDate() {
        // Because the key is checked first, a missing key gives null rather than a date at epoch
        // 0.
        return selection.contains(SELECTED_DATE) ? new Date(selection.getLong(SELECTED_DATE, 0)) : null;
    }

    @Override
    public void setSelectedDate(final Date date) {
        // getTime is called on date, so it must not be null; clearSelectedDate is the way to drop
        // the selection.
        selection.edit().putLong(SELECTED_DATE, date.getTime()).apply();
    }

    @Override
    public void clearSelectedDate() {
        selection.edit().remove(SELECTED_DATE).apply();
    }

    @Override
    public long getSelectedGroupId() {
        // Returns -1 when no group has been chosen.
        return selection.getLong(SELECTED_GROUP, -1);
    }

    @Override
    public void setSelectedGroupId(final long groupId) {
        selection.edit().putLong(SELECTED_GROUP, groupId).apply();
    }

    @Override
    public SessionGroupModeHandler.GroupMode getGroupMode() {
        return groupMode;
    }

    @Override
    public Date getFocusDate() {
        // The focus date and the selected date are one stored value, so setting either one changes
        // both.
        return getSelectedDate();
    }

    @Override
    public void setFocusDate(final Date focusDate) {
        setSelectedDate(focusDate);
    }

    @Override
    public long getFocusTime() {
        // Returns -1 until setFocusTime is called.
        return focusTime;
    }

    @Override
    public void setFocusTime(final long focusTime) {
        this.focusTime = focusTime;
    }
}
