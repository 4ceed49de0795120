/*
 * Shows the favorites screen as a recycler list of session rows, with a placeholder taking its
 * place when there is nothing to list. The presenter arrives through setPresenter, is attached in
 * onViewAppeared and detached in onViewDisappeared, so setPresenter must be called first. The
 * presenter pushes data in through showData, setGroupMode, scroll and showPlaceholder;
 * showPlaceholder clears the adapter, so the next showData fades the list back in. The scroll
 * position goes back to the presenter whenever scrolling stops and when the view disappears, and
 * settings changes rebind every row while the view is attached to a window.
 */
package com.allenex.eventicious.ui.schedule.favorites;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ca.barrenechea.widget.recyclerview.decoration.DoubleHeaderDecoration;

import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.settings.SettingsObservable;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.Lifecycle;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.listeners.CheckedListener;
import com.allenex.eventicious.ui.common.decoration.OffsetDecoration;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.ui.schedule.ScheduleContract;
import com.allenex.eventicious.ui.schedule.adapter.DayAdapter;
import com.allenex.eventicious.ui.schedule.adapter.DayHeaderAdapter;
import com.allenex.eventicious.ui.schedule.adapter.DaySpacerAdapter;
import com.allenex.eventicious.ui.schedule.adapter.ItemClickListener;
import com.allenex.eventicious.ui.schedule.adapter.SessionsFavoriteAdapter;
import com.allenex.eventicious.ui.schedule.adapter.items.DayItem;
import com.allenex.eventicious.ui.schedule.adapter.items.ScheduleItem;
import com.allenex.eventicious.ui.schedule.adapter.items.SessionItem;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class FavoritesView extends RelativeLayout implements ConfirmationView, BasePresenter.RefreshListener, ScheduleContract.ScheduleView, Lifecycle {

	private final RecyclerView favoritesView;

	private final PlaceholderView placeholderView;

	private ScheduleContract.SchedulePresenter presenter;

	/**
	 * Holds the settings subscription, which is cleared when the view leaves the window.
	 */
	private final io.reactivex.disposables.CompositeDisposable settingsUpdateDisposable = new io.reactivex.disposables.CompositeDisposable();

	public FavoritesView(final Context context) {
		this(context, null);
	}

	public FavoritesView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FavoritesView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		inflate(context, R.layout.v_schedule_favorites, this);

		favoritesView = findViewById(R.id.favorites_list);
		favoritesView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// The position is saved once the list comes to rest, not on every scrolled frame.
				if (newState == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE) {
					saveScrollPosition();
				}
			}
		});

		placeholderView = findViewById(R.id.session_placeholder);
		// The adapter is built before any presenter is set; its click listener reads the presenter
		// field only when a row is clicked.
		setupAdapter();
	}

	public void setPresenter(final ScheduleContract.SchedulePresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onViewAppeared() {
		presenter.attachView(this);
	}

	@Override
	public void onViewDisappeared() {
		// Saved before detachView, while the presenter is still attached.
		saveScrollPosition();
		presenter.detachView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Rebind the list when settings change
		settingsUpdateDisposable.add(
				SettingsObservable
						.get(getContext())
						.subscribe(uri -> ((SessionsFavoriteAdapter) favoritesView.getAdapter()).notifyDataSetChanged()));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// clear disposes the subscription but leaves the composite usable, so a later
		// onAttachedToWindow can subscribe again.
		settingsUpdateDisposable.clear();
	}

	@Override
	public void showData(final List<? extends ScheduleItem> items) {
		final SessionsFavoriteAdapter adapter = (SessionsFavoriteAdapter) favoritesView.getAdapter();
		// setDays runs first, then the item count is checked. A zero count means the first show,
		// or the first after showPlaceholder, so the saved list state is restored and the list
		// fades in over the placeholder.
		adapter.setDays(items);

		if (adapter.getItemCount() == 0) {
			adapter.swap(items, true);
			favoritesView.restoreStateIfNeeded();
			ViewAnimations.fadeOut(placeholderView, ViewAnimations.EMPTY_ACTION);
			ViewAnimations.fadeIn(favoritesView, ViewAnimations.EMPTY_ACTION);
		} else {
			adapter.swap(items, true);
		}
	}

	@Override
	public void setGroupMode(@NonNull final SessionGroupModeHandler.GroupMode mode) {
		final SessionsFavoriteAdapter adapter = (SessionsFavoriteAdapter) favoritesView.getAdapter();
		adapter.setGroupMode(mode);
	}

	/**
	 * Handled the same way as setGroupMode: the mode goes to the adapter.
	 */
	@Override
	public void hideGroupsView(@NonNull final SessionGroupModeHandler.GroupMode mode) {
		final SessionsFavoriteAdapter adapter = (SessionsFavoriteAdapter) favoritesView.getAdapter();
		adapter.setGroupMode(mode);
	}

	/**
	 * This view has no group strip, day selector or selected day, so these calls do nothing.
	 */
	@Override
	public void showGroups(@NonNull final List<? extends Entity> groups, final int currentGroupIndex) {
		/* no-op */
	}

	@Override
	public void hideDaysView() {
		/* no-op */
	}

	@Override
	public void showDays(final List<DayAdapter.DayItem> uiDays) {
		/* no-op */
	}

	@Override
	public void setDaySelected(final Date selectedDate) {
		/* no-op */
	}

	@Override
	public void setOnFavoriteCheckedListener(final CheckedListener<Session> listener) {
		((SessionsFavoriteAdapter) favoritesView.getAdapter()).setOnFavoriteCheckedListener(listener);
	}

	private void setupAdapter() {
		// The builder starts with an empty list; rows arrive later through showData.
		final SessionsFavoriteAdapter.Builder<ScheduleItem> builder = new SessionsFavoriteAdapter.Builder<>(favoritesView, new ArrayList<>());
		final SessionsFavoriteAdapter adapter = builder.buildFavoriteAdapter();

		new ItemClickListener() {
			@Override
			public void onItemClick(@NonNull final SessionItem item) {
				presenter.onSessionClicked(item.getId());
			}
		}.attachTo(adapter);
		// The header and spacer adapters attach to the same adapter as the click listener.
		new DayHeaderAdapter().attachTo(adapter);
		new DaySpacerAdapter().attachTo(adapter);

		final DoubleHeaderDecoration decoration = new DoubleHeaderDecoration(adapter, true);
		decoration.setBetweenHeadersMargin(-getResources().getDimensionPixelSize(R.dimen.schedule_day_header_margin));

		// Day headers are drawn first, then a vertical offset of list_divider_vertical separates
		// rows.
		favoritesView.addItemDecoration(decoration);
		favoritesView.addItemDecoration(OffsetDecoration.vertical(getResources().getDimensionPixelSize(R.dimen.list_divider_vertical)));
	}

	@Override
	public void scroll(Pair<Integer, Integer> position) {
		final LinearLayoutManager manager = (LinearLayoutManager) favoritesView.getLayoutManager();
		// first is the adapter position and second is the pixel offset from the top of the list.
		manager.scrollToPositionWithOffset(position.first, position.second);
	}

	private void saveScrollPosition() {
		// Requires setPresenter to have been called, since both the scroll listener and
		// onViewDisappeared call this.
		presenter.saveScrollPosition(favoritesView.getScrollPosition());
	}

	@Override
	public void showPlaceholder() {
		ViewAnimations.fadeOut(favoritesView, null);
		ViewAnimations.fadeIn(placeholderView, null);

		final SessionsFavoriteAdapter adapter = (SessionsFavoriteAdapter) favoritesView.getAdapter();
		// Clearing the adapter makes the next showData take its zero-count path, which fades the
		// list back in.
		adapter.clear();
	}

	@Override
	public String getScreenName() {
		return "Favorite events";
	}

	/**
	 * In a pager the list starts below the pager's bar.
	 */
	@Override
	public void dispatchContentInsets(final int left, final int top, final int right, final int bottom) {
		// Insets become padding on the whole layout, so the list and the placeholder shift
		// together.
		setPadding(left, top, right, bottom);
	}

	@Override
	public void onViewDestroyed() {
		ViewRegistry.unregister(this);
	}
}
