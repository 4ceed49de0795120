/*
 * Builds the sessions screen from a layout and wires three widgets to a schedule presenter: a
 * horizontal day list, a tab row of groups, and a session list with sticky headers. User actions
 * such as tapping a day, choosing a tab or tapping a session go to the presenter, which answers
 * through showDays, setDaySelected, showGroups, showData and the other ScheduleView methods.
 * setPresenter must be called before the view appears or any widget is used, because each listener
 * calls the presenter directly. Attaching and detaching follow the view's appearance, and the
 * scroll position is saved when scrolling stops and when the view disappears.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionLocation;
import com.allenex.eventicious.db.entities.Track;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.Lifecycle;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.listeners.CheckedListener;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.photo.PhotoKey;
import com.allenex.eventicious.ui.schedule.Schedule;
import com.allenex.eventicious.ui.schedule.adapter.AdvertisementModule;
import com.allenex.eventicious.ui.schedule.adapter.DayAdapter;
import com.allenex.eventicious.ui.schedule.adapter.ItemClickListener;
import com.allenex.eventicious.ui.schedule.adapter.SessionsAdapter;
import com.allenex.eventicious.ui.schedule.adapter.items.AdvertisementItem;
import com.allenex.eventicious.ui.schedule.adapter.items.ScheduleItem;
import com.allenex.eventicious.ui.schedule.adapter.items.SessionItem;
import com.allenex.eventicious.ui.schedule.adapter.view.DayItemView;
import com.cuttingedge.adapter2recycler.Adapter.ModularAdapter;
import com.cuttingedge.adapter2recycler.Adapter.ModularAdapterBuilder;
import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sessions tab: a strip of days, tabs of the day's halls or tracks, and the sessions of the
 * selected day and group under sticky time headers, and the advertisements of the day after them.
 * A tap on an advertisement shows its image. In a pager it starts below the pager's bar.
 */
final class SessionsView extends LinearLayout implements ConfirmationView, BasePresenter.RefreshListener, Schedule.ScheduleView, Lifecycle {
    private final RecyclerView daysView;
    private final TabLayout groupsView;
    /**
     * This is the app's own RecyclerView subclass, which supplies the getScrollPosition and
     * restoreStateIfNeeded methods used below.
     */
    private final com.allenex.eventicious.ui.common.widget.RecyclerView sessionsView;
    private final PlaceholderView placeholderView;
    private final ModularAdapter<?, DayAdapter.DayItem> daysAdapter;
    private final SessionsAdapter<RecyclerView.ViewHolder, ScheduleItem> sessionsAdapter;
    private final StickyHeaderDecoration headerDecoration;

    private Schedule.SchedulePresenter presenter;
    /**
     * The day shown as activated in the strip. It stays null until the presenter calls
     * setDaySelected.
     */
    private Date selectedDate;

    SessionsView(final Context context) {
        this(context, null);
    }

    SessionsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        inflate(context, R.layout.v_schedule_sessions, this);

        daysView = findViewById(R.id.schedule_days);
        groupsView = findViewById(R.id.schedule_groups);
        sessionsView = findViewById(R.id.schedule_list);
        placeholderView = findViewById(R.id.session_placeholder);

        daysView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        daysAdapter = new ModularAdapterBuilder<DayAdapter.DayItem>(daysView, new ArrayList<>()).build();
        new DayAdapter() {
            @Override
            public void onItemClick(final DayAdapter.DayItem item) {
                // The view does not mark the day itself; the highlight changes only when the
                // presenter calls setDaySelected.
                presenter.selectDay(item.getDay());
            }

            @Override
            public void bindDayViewHolder(final ViewHolder<DayItemView> holder, final DayAdapter.DayItem item) {
                super.bindDayViewHolder(holder, item);
                // The dates are compared with equals, so the selected date must match the day's
                // date exactly, for example both at midnight. A null selectedDate activates no
                // day.
                holder.itemView.setActivated(item.getDay().getDate().equals(selectedDate));
            }
        }.attachTo(daysAdapter);

        sessionsView.setLayoutManager(new LinearLayoutManager(context));
        sessionsAdapter = new SessionsAdapter.Builder<ScheduleItem>(sessionsView, new ArrayList<>()).buildSessionsAdapter();
        new ItemClickListener() {
            @Override
            public void onItemClick(final SessionItem item) {
                presenter.onSessionClicked(item.getId());
            }
        }.attachTo(sessionsAdapter);
        new AdvertisementModule() {
            @Override
            public void onItemClick(final AdvertisementItem item) {
                // The icon, where there is one, is the placeholder of the image.
                final Advertisement advertisement = item.getAdvertisement();
                final String placeholder = advertisement.getIconUrl() != null ? advertisement.getIconUrl() : advertisement.getImageUrl();
                // Opens the photo screen through Flow, using the history found from the view's
                // context.
                Flow.get(getContext()).set(new PhotoKey(placeholder, advertisement.getImageUrl()));
            }
        }.attachTo(sessionsAdapter);
        headerDecoration = new StickyHeaderDecoration(sessionsAdapter, false);
        sessionsView.addItemDecoration(headerDecoration);
        sessionsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // Saving only when the list is idle stores the position where it came to rest, not
                // one for every scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    saveScrollPosition();
                }
            }
        });

        groupsView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The tab's index is passed as the group index, with 0 as the second argument.
                presenter.selectGroup(tab.getPosition(), 0);
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });
    }

    public void setPresenter(final Schedule.SchedulePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewAppeared() {
        // Attaching here lets the presenter push days, groups and sessions each time the view
        // comes on screen.
        presenter.attachView(this);
    }

    @Override
    public void onViewDisappeared() {
        // The position is saved before detaching, while the presenter can still take it.
        saveScrollPosition();
        presenter.detachView();
    }

    @Override
    public void onViewDestroyed() {
        ViewRegistry.unregister(this);
    }

    @Override
    public void dispatchContentInsets(final int left, final int top, final int right, final int bottom) {
        // The insets become padding, which shifts all three widgets inside this view.
        setPadding(left, top, right, bottom);
    }

    @Override
    public String getScreenName() {
        return "Schedule";
    }

    @Override
    public void setGroupMode(@NonNull final SessionGroupModeHandler.GroupMode mode) {
        // Only the adapter learns of the mode; the tabs keep their current visibility.
        sessionsAdapter.setGroupMode(mode);
    }

    @Override
    public void hideGroupsView(@NonNull final SessionGroupModeHandler.GroupMode mode) {
        groupsView.setVisibility(GONE);
        sessionsAdapter.setGroupMode(mode);
    }

    /**
     * Selecting the current group's tab reports it to the presenter, which loads its sessions.
     */
    @Override
    public void showGroups(@NonNull final List<? extends Entity> groups, final int currentGroupIndex) {
        groupsView.setVisibility(VISIBLE);
        // The old tabs are removed first. Each new tab is added unselected, so the group is
        // reported once, by the select call below.
        groupsView.removeAllTabs();
        for (final Entity group : groups) {
            groupsView.addTab(groupsView.newTab().setText(groupName(group)), false);
        }
        // getTabAt returns null for an index outside the tabs, such as -1 or an empty group list;
        // then no tab is selected and no group is reported.
        final TabLayout.Tab current = groupsView.getTabAt(currentGroupIndex);
        if (current != null) {
            current.select();
        }
    }

    @Override
    public void hideDaysView() {
        daysView.setVisibility(GONE);
    }

    @Override
    public void showDays(final List<DayAdapter.DayItem> uiDays) {
        daysView.setVisibility(VISIBLE);
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        daysAdapter.swap(new ArrayList<>(uiDays), true);
    }

    @Override
    public void setDaySelected(final Date selectedDate) {
        this.selectedDate = selectedDate;
        // Every day is rebound, so the old day loses its activated state and the new one gains it.
        daysAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOnFavoriteCheckedListener(final CheckedListener<Session> listener) {
        sessionsAdapter.setOnFavoriteCheckedListener(listener);
    }

    @Override
    public void showData(final List<? extends ScheduleItem> items) {
        // An empty list shows the placeholder in place of the list.
        placeholderView.setVisibility(items.isEmpty() ? VISIBLE : GONE);
        sessionsView.setVisibility(items.isEmpty() ? GONE : VISIBLE);
        // Header ids are positions, which stand for other times in the new rows.
        headerDecoration.clearHeaderCache();
        sessionsAdapter.swap(new ArrayList<>(items), true);
        sessionsView.restoreStateIfNeeded();
    }

    @Override
    public void scroll(final Pair<Integer, Integer> position) {
        ((LinearLayoutManager) sessionsView.getLayoutManager()).scrollToPositionWithOffset(position.first, position.second);
    }

    @Override
    public void showPlaceholder() {
        sessionsView.setVisibility(GONE);
        placeholderView.setVisibility(VISIBLE);
        // Clearing the adapter drops the old rows, so they are gone when the list is shown again.
        sessionsAdapter.clear();
    }

    private void saveScrollPosition() {
        // Asks the list for its current position and hands it to the presenter to store.
        presenter.saveScrollPosition(sessionsView.getScrollPosition());
    }

    private static String groupName(final Entity group) {
        // Halls are labelled by name and tracks by title; any other entity gets a tab with no
        // text.
        if (group instanceof SessionLocation) {
            return ((SessionLocation) group).getName();
        }
        return group instanceof Track ? ((Track) group).getTitle() : null;
    }
}
