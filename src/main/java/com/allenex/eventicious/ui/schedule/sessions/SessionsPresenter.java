/*
 * Drives the sessions schedule screen. It turns the provider's stream of days into day tabs and
 * picks a day: the stored date, else today, else the first day. It shows that day's group strip
 * when grouping applies, then filters the day's items to the selected group before handing them to
 * the view. The selected date, group id and scroll position live in the provider, so every
 * selection path reads and writes that shared state. Work hops between a background looper
 * scheduler, io and the main thread, and each callback that touches the view returns early once
 * the view is gone.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.support.v4.util.Pair;
import android.text.format.DateUtils;

import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.SessionLocation;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.threads.BackgroundThread;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.ui.schedule.Day;
import com.allenex.eventicious.ui.schedule.Schedule;
import com.allenex.eventicious.ui.schedule.SchedulePresenterBase;
import com.allenex.eventicious.ui.schedule.adapter.DayAdapter;
import com.allenex.eventicious.ui.schedule.adapter.items.ScheduleItem;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

final class SessionsPresenter extends SchedulePresenterBase implements Schedule.SchedulePresenter {
    /**
     * Scheduler on the background looper thread; loadSessions filters items on it before moving
     * back to the main thread.
     */
    private Scheduler scheduler = io.reactivex.android.schedulers.AndroidSchedulers.from(BackgroundThread.getInstance().getLooper());

    /**
     * Current day items, replaced wholesale by showDays; findTodayDay, findSelectedDay,
     * isSingleGroup and onAppStateChanged all scan this list.
     */
    private final List<DayAdapter.DayItem> days = new ArrayList<>();
    /**
     * Last day passed to selectDay, kept so reselectDay can repeat the selection; null after an
     * empty days list.
     */
    private Day selectedDay;

    SessionsPresenter(Schedule.ScheduleDataProvider scheduleProvider, Schedule.ScheduleSource scheduleSource) {
        this.provider = scheduleProvider;
        this.source = scheduleSource;
    }

    @Override
    public void attachView(Schedule.ScheduleView view) {
        super.attachView(view);

        // Each emission of days is wrapped into adapter items, mapped on io and shown on the main
        // thread; distinctUntilChanged drops a list equal by List.equals to the previous one, so
        // the view isn't rebuilt for the same days.
        disposable.add(provider.getDays()
                .map((Function<List<Day>, List<DayAdapter.DayItem>>) list -> {
                    List<DayAdapter.DayItem> accumulator = new ArrayList<>(list.size());

                    for (Day d : list) {
                        accumulator.add(new DayAdapter.DayItem(d));
                    }

                    return accumulator;
                })
                .distinctUntilChanged()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<DayAdapter.DayItem>>) dayItems -> showDays(dayItems),
                        (Consumer<Throwable>) error -> Logger.error("SessionsPresenter", "Unable to get schedule days", error)));

        // Watching app state lets a return to the foreground move the selection to today.
        disposable.add(provider.observeAppState().subscribe((Consumer<AppState>) this::onAppStateChanged,
                error -> Logger.warn(tag(), error)));
    }

    private void showDays(List<DayAdapter.DayItem> dayItems) {
        // Emissions can arrive after the view detached; without a view nothing is shown or stored.
        if (view == null) {
            return;
        }

        // With no days, all selection state is dropped and only the placeholder is shown, with an
        // empty list.
        if (dayItems.isEmpty()) {
            Logger.debug(tag(), "Set days data, schedule days is empty");

            days.clear();
            selectedDay = null;

            view.hideDaysView();
            view.hideGroupsView(groupMode());
            view.showPlaceholder();
            view.showData(Collections.emptyList());

            return;
        }

        Logger.debug(tag(), "Set days data, days count %d", dayItems.size());

        days.clear();
        days.addAll(dayItems);

        // The day switcher appears only when there is a choice, that is two or more days.
        if (days.size() > 1) {
            view.showDays(days);
        } else {
            view.hideDaysView();
        }

        // A stored date wins if it still matches a loaded day; otherwise today, else the first
        // day. For example, days Mon, Tue, Wed with today Tue and nothing stored select Tue, and
        // with no day being today select Mon.
        Day day = null;

        if (provider.getSelectedDate() != null) {
            day = findSelectedDay();
        }

        selectDay(day == null ? findTodayDay() : day);
    }

    @Override
    public void selectDay(Day day) {
        if (day == null) {
            return;
        }

        Logger.debug(tag(), "Select day %s", day.getDate().toString());

        // Only a real change of date is stored, and it resets the stored scroll to (0, 0) so the
        // new day opens at the top; reselecting the same day keeps the scroll.
        if (!Objects.equals(day.getDate(), provider.getSelectedDate())) {
            provider.setSelectedDate(day.getDate());
            provider.setScrollPosition(new Pair<>(0, 0));
        }

        // When a group strip is bound, sessions are not loaded here; otherwise they load at once
        // for the stored group's position, which is 0 when no group matches.
        if (!bindGroups(day)) {
            loadSessions(day, groupPositionOf(day, provider.getSelectedGroupId()));
        }

        selectedDay = day;
    }

    @Override
    public void reselectDay() {
        if (selectedDay != null) {
            selectDay(selectedDay);
        }
    }

    @Override
    public void selectGroup(final int position, int delay) {
        Logger.debug(tag(), "Select group %d", position);

        // The switch is postponed by delay milliseconds on io and applied on the main thread; the
        // day is looked up again from the stored date at that moment, so a day change in between
        // is honoured.
        disposable.add(Single.just(delay)
                .delay(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) visiblePosition -> {
                    if (view == null) {
                        return;
                    }

                    Day day = findSelectedDay();

                    if (day == null) {
                        return;
                    }

                    long newGroupId = groupIdAt(day, position);
                    // A different group resets the stored scroll so its list opens at the top;
                    // reselecting the same group keeps it.
                    boolean isGroupChanged = newGroupId != provider.getSelectedGroupId();

                    if (isGroupChanged) {
                        provider.setScrollPosition(new Pair<>(0, 0));
                    }

                    provider.setSelectedGroupId(newGroupId);

                    // The stored id is mapped back to a position, so an id of -1 from an
                    // out-of-range position ends up as position 0.
                    loadSessions(day, groupPositionOf(day, newGroupId));
                }));
    }

    private Day findTodayDay() {
        for (DayAdapter.DayItem dayItem : days) {
            if (DateUtils.isToday(dayItem.getDay().getDate().getTime())) {
                return dayItem.getDay();
            }
        }

        // Falls back to the first day when none is today; null only when days is empty.
        return !days.isEmpty() ? days.get(0).getDay() : null;
    }

    private Day findSelectedDay() {
        for (DayAdapter.DayItem dayItem : days) {
            // A null stored date matches no day, so the method then returns null.
            if (dayItem.getDay().getDate().equals(provider.getSelectedDate())) {
                return dayItem.getDay();
            }
        }

        Logger.info("SessionsPresenter", "findScheduleDay: day not found!");

        return null;
    }

    /**
     * Maps a strip position to a group id using the same sorted list the strip shows; a position
     * past the end gives -1.
     */
    private long groupIdAt(Day day, int position) {
        List<? extends Entity> entities = entitiesOf(day, false);

        if (position >= entities.size()) {
            return -1;
        }

        return entities.get(position).getId();
    }

    /**
     * Inverse of groupIdAt: -1 or an id not present gives position 0, e.g. groups with ids 7, 3, 9
     * and id 9 give 2.
     */
    private int groupPositionOf(Day day, long groupId) {
        if (groupId == -1) {
            return 0;
        }

        List<? extends Entity> groups = entitiesOf(day, false);

        for (Entity group : groups) {
            if (group.getId() == groupId) {
                return groups.indexOf(group);
            }
        }

        return 0;
    }

    /**
     * Returns true only when the group strip is shown; an empty group list or a schedule with at
     * most one group per day hides the strip instead.
     */
    private boolean bindGroups(Day day) {
        if (view == null) {
            return false;
        }

        List<? extends Entity> entities = entitiesOf(day, false);

        Logger.debug(tag(), "Set group data for day %s groups %d",
                day.getDate().toString(), entities.size());

        if (entities.isEmpty() || isSingleGroup()) {
            view.hideGroupsView(groupMode());

            return false;
        }

        view.setGroupMode(groupMode());
        view.showGroups(entities, groupPositionOf(day, provider.getSelectedGroupId()));

        return true;
    }

    @Override
    protected boolean isSingleGroup() {
        boolean isSingle = true;

        for (DayAdapter.DayItem dayAdapterItem : days) {
            List<? extends Entity> groups = entitiesOf(dayAdapterItem.getDay(), true);

            if (groups.size() >  1) {
                isSingle = false;

                break;
            }
        }

        return isSingle;
    }

    @Override
    protected SessionGroupModeHandler.GroupMode groupMode() {
        // With at most one group per day, the view gets NONE whatever the provider's mode is.
        if (isSingleGroup()) {
            return SessionGroupModeHandler.GroupMode.NONE;
        }

        return provider.getGroupMode();
    }

    /**
     * Collects the distinct groups of the day's items for the provider's current mode, in
     * first-seen order, then sorts them; modes other than HALLS, TRACKS and SINGLE give an empty
     * list.
     */
    private List<? extends Entity> entitiesOf(Day day, boolean forceAllData) {
        List<ScheduleItem> schedule = day.getItems();
        List<Entity> data = new ArrayList<>();
        SessionGroupModeHandler.GroupMode groupMode = provider.getGroupMode();

        switch (groupMode) {
            case HALLS:
            case TRACKS:
                for (ScheduleItem item : schedule) {
                    for (Entity e : item.getGroups(groupMode)) {
                        if (!data.contains(e)) {
                            data.add(e);
                        }
                    }
                }
                break;

            case SINGLE:
                // In single mode the groups are collected only on request
                if (forceAllData) {
                    for (ScheduleItem item : schedule) {
                        for (Entity e : item.getGroups(groupMode)) {
                            if (!data.contains(e)) {
                                data.add(e);
                            }
                        }
                    }
                }
                break;
        }

        // Sorts ascending by getOrder, with every group cast to SessionLocation.
        Collections.sort(data, (e1, e2) ->
                (int) (((SessionLocation) e1).getOrder() - ((SessionLocation) e2).getOrder()));

        return data;
    }

    /**
     * Filtering runs on the background looper scheduler and the result is applied on the main
     * thread: an empty result hides the strip and shows the placeholder, otherwise the day is
     * marked selected, the data shown and the stored scroll restored.
     */
    private void loadSessions(final Day day, final int selectedGroupPosition) {
        Single.just(day).subscribeOn(scheduler).flatMap(t -> sessionDaysFor(day, selectedGroupPosition))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<ScheduleItem>>) data -> {
                    if (view == null) {
                        return;
                    }

                    Logger.debug(tag(), "Set list data (count %d), day %s group position %d",
                            data.size(), day.getDate().toString(), selectedGroupPosition);

                    if (data.isEmpty()) {
                        view.hideGroupsView(groupMode());
                        view.showPlaceholder();
                    } else {
                        view.setDaySelected(day.getDate());
                        view.showData(data);
                        view.scroll(provider.getScrollPosition());
                    }
                }, error -> Logger.error("SessionsPresenter", error));
    }

    /**
     * In HALLS and TRACKS mode, keeps only items whose groups contain the group at
     * selectedGroupPosition, or every item when the day has no groups. In other modes it keeps
     * every item. The position indexes entitiesOf(day, false) and must lie within that list
     * unless it is empty.
     */
    private Single<List<ScheduleItem>> sessionDaysFor(final Day day,
                                                                            final int selectedGroupPosition) {
        return Single.just(day)
                .map(Day::getItems)
                .flatMap(items -> {
                    List<? extends Entity> entities = entitiesOf(day, false);
                    List<ScheduleItem> subItems = new ArrayList<>(items.size());

                    switch (provider.getGroupMode()) {
                        case HALLS:
                        case TRACKS:
                            for (ScheduleItem i : items) {
                                if (entities.isEmpty() || i.getGroups(provider.getGroupMode()).contains(entities.get(selectedGroupPosition))) {
                                    subItems.add(i);
                                }
                            }
                            break;
                        default:
                            subItems.addAll(items);
                    }

                    return Single.just(subItems);
                });
    }

    /**
     * Only a return to FOREGROUND matters: if a loaded day is today and isn't the stored date, the
     * stored date is cleared and today selected, so an app left open overnight moves from
     * yesterday to today.
     */
    private void onAppStateChanged(AppState state) {
        if (state != AppState.FOREGROUND) {
            return;
        }

        Date selectedDay = provider.getSelectedDate();

        for (DayAdapter.DayItem dayAdapterItem : days) {
            Date date = dayAdapterItem.getDay().getDate();

            if (DateUtils.isToday(date.getTime()) && !Objects.equals(selectedDay, date)) {
                provider.clearSelectedDate();

                Logger.debug(tag(), "App state changed, selecting new (to)day");

                // Selection goes ahead only when clearing actually left no stored date.
                if (provider.getSelectedDate() == null) {
                    selectDay(dayAdapterItem.getDay());
                }

                break;
            }
        }
    }

    @Override
    public void onSessionSelected(Session session, boolean favorite) {
        super.onSessionSelected(session, favorite);

        if (favorite) {
            provider.getAnalytics().trackFavoriteAdded(session.getExternalId(), "fromSchedule");
        } else {
            provider.getAnalytics().trackFavoriteRemoved(session.getExternalId(), "fromSchedule");
        }
    }

    @Override
    public String tag() {
        return "SessionsPresenter";
    }
}
