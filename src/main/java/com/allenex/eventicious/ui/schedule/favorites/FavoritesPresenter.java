/*
 * Presents the favorites schedule tab. attachView subscribes to the data provider's stream of days
 * on an I/O thread and hands each list, on the main thread, to addSessionBounds. That method adds
 * boundary items to every day on the single RxJava thread, then passes the result to showItems,
 * which hops through the handler-looper scheduler and back to the main thread before updating the
 * view. A non-empty list sets the group mode, clears the group strip, shows the items and restores
 * the saved scroll; an empty one shows the placeholder.
 */
package com.allenex.eventicious.ui.schedule.favorites;

import android.support.annotation.NonNull;

import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.threading.Schedulers;
import com.allenex.eventicious.ui.schedule.Day;
import com.allenex.eventicious.ui.schedule.ScheduleContract;
import com.allenex.eventicious.ui.schedule.SchedulePresenterBase;
import com.allenex.eventicious.ui.schedule.adapter.items.DayItem;
import com.allenex.eventicious.ui.schedule.adapter.items.SessionItemMapper;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

final class FavoritesPresenter extends SchedulePresenterBase implements ScheduleContract.SchedulePresenter {

	/**
	 * Scheduler on the looper of the handler returned by the project's Schedulers.handler().
	 */
	private Scheduler uiScheduler = io.reactivex.android.schedulers.AndroidSchedulers.from(Schedulers.handler().getLooper());

	FavoritesPresenter(@NonNull final ScheduleContract.ScheduleDataProvider dataProvider,
                       @NonNull final ScheduleContract.ScheduleSource scheduleSource) {
		this.dataProvider = dataProvider;
		this.scheduleSource = scheduleSource;
	}

	@Override
	public void attachView(final ScheduleContract.ScheduleView view) {
		super.attachView(view);

		// defer calls loadDays only at subscription, so building the stream also happens on the
		// I/O scheduler. The resulting subscription goes into the inherited subscriptions
		// container.
		subscriptions.add(Observable
				.defer((Callable<ObservableSource<List<Day>>>) () -> dataProvider.loadDays())
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(
						this::addSessionBounds,
						this::handleError
				)
		);
	}

	private void addSessionBounds(final List<Day> days) {
		Single
				.just(days)
				// One thread maps the lists in the order they come, so the newest one is shown last
				.subscribeOn(io.reactivex.schedulers.Schedulers.single())
				.map(input -> {
					// surround each day's items with items mapped from its first and last item
					final List<DayItem> items = new ArrayList<>();

					for (final Day day : days) {
						// Each day must hold at least one item, which the loader ensures by
						// creating a Day only together with its first item. A day with items [a,
						// b] becomes [map(a), a, b, map(b)].
						items.add(SessionItemMapper.map(day.getItems().get(0)));
						items.addAll(day.getItems());
						items.add(SessionItemMapper.map(day.getItems().get(day.getItems().size() - 1)));
					}

					return items;
				})
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(items -> {
					// With no view attached, the mapped list is dropped.
					if (view == null) {
						return;
					}

					showItems(items);
				}, e -> Logger.error(getTag(), "Diff error", e));
	}

	private void showItems(final List<DayItem> sessions) {
		Single
				.just(sessions)
				.subscribeOn(uiScheduler)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(
						list -> {
							if (view == null) {
								return;
							}

							// The group mode is set before showData, so the adapter binds rows
							// with the right mode.
							if (!list.isEmpty()) {
								view.setGroupMode(resolveGroupMode());
								view.showGroups(Collections.emptyList(), 0);
								view.showData(list);
								view.scroll(dataProvider.getScrollPosition());
							} else {
								view.showPlaceholder();
							}
						},
						e -> Logger.error(getTag(), e)
				);
	}

	@Override
	protected boolean isSingleSession() {
		// Asks with triggerSearch true, under which the favorites loader also returns its session
		// list in SINGLE mode.
		return loadSessions(true).size() <= 1;
	}

	@NonNull
	@Override
	protected SessionGroupModeHandler.GroupMode resolveGroupMode() {
		// Zero or one favorite gives NONE, and two or more give SINGLE. In the report row, NONE
		// hides the location and SINGLE shows it.
		if (isSingleSession()) {
			return SessionGroupModeHandler.GroupMode.NONE;
		}

		return SessionGroupModeHandler.GroupMode.SINGLE;
	}

	private List<Entity> loadSessions(final boolean triggerSearch) {
		return dataProvider.getSessions(triggerSearch);
	}

	@Override
	public void onFavoriteChanged(@NonNull final Session session, final boolean isChecked) {
		// Base handling runs first, then the change is tracked with "fromFavorites" as its source.
		super.onFavoriteChanged(session, isChecked);

		if (isChecked) {
			dataProvider.getAnalytics().trackFavorite(session.getTitle(), "fromFavorites");
		} else {
			dataProvider.getAnalytics().trackUnfavorite(session.getTitle(), "fromFavorites");
		}
	}

	@Override
	public void reload() {
		/* no-op */
	}

	/**
	 * Reload requests are ignored; the view gets data only through the subscription made in
	 * attachView.
	 */
	@Override
	public String getTag() {
		return "FavoritesPresenter";
	}
}
