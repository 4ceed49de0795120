/*
 * Loads the favorite sessions of the current event and groups them into days for the favorites
 * tab. loadDays follows the event id and copies the database session rows into the shared sessions
 * list. It then switches to the filtered item stream and buckets each dated row by calendar day.
 * Focus date and time are unused: the getters return null and -1, and the setters ignore their
 * input.
 */
package com.allenex.eventicious.ui.schedule.favorites;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.FilterTransformer;
import com.allenex.eventicious.ui.schedule.Day;
import com.allenex.eventicious.ui.schedule.ScheduleLoader;
import com.allenex.eventicious.ui.schedule.adapter.items.DayItem;
import com.allenex.eventicious.ui.schedule.adapter.items.SessionItemMapper;
import com.allenex.eventicious.utils.DateUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class FavoritesSessionLoader extends ScheduleLoader {

	private final EventDatabase2.SessionRows scheduleDao;

	FavoritesSessionLoader(@NonNull final App.AppComponent appComponent, String packageName) {
		super(appComponent, packageName);

		scheduleDao = appComponent.getDatabase().sessionDao();
	}

	@Nullable
	@Override
	public Date getFocusDate() {
		return null;
	}

	@Override
	protected String getScrollPositionKey() {
		// Key names with a _favorite suffix, used for this tab's saved scroll position and offset.
		return "current_scroll_position_favorite";
	}

	@Override
	protected String getScrollOffsetKey() {
		return "current_scroll_offset_favorite";
	}

	@Override
	public List<Entity> getSessions(final boolean triggerSearch) {
		// HALLS and TRACKS return the sessions. SINGLE returns them only when triggerSearch is
		// true and otherwise falls through to the empty default, as does every other mode.
		switch (groupMode) {
			case HALLS:
			case TRACKS:
			return sessions;
			case SINGLE:
				if (triggerSearch) {
					return sessions;
				}
			default:
			return Collections.emptyList();
		}
	}

	@Override
	public Observable<List<Day>> loadDays() {
		// switchMap drops the previous event's database stream whenever the event id changes.
		return scheduleSource.observeEventId()
				.map(EventServices.EventData::getId)
				.switchMap(eventId -> scheduleDao.observeSessions(eventId).map(list -> {
					// The list is refilled in place, not replaced, so later getSessions calls see
					// the latest rows.
					this.sessions.clear();
					this.sessions.addAll(list);

					return sessions;
				}).switchMap(list -> sessionsSource.forItems(eventId, uiScheduler).compose(FilterTransformer.forItems(eventId, filterSource))))
				.map(sessionRows -> {
					final List<Day> days = new ArrayList<>();
					for (final EventDatabase2.SessionRows.SessionRow sessionRow : sessionRows) {
						final DayItem item = SessionItemMapper.map(sessionRow);
						// Rows without a date are skipped and appear in no day.
						if (!item.hasDate()) {
							continue;
						}

						final Date date = item.getDate();
						if (date == null) {
							continue;
						}

						final Date day = DateUtils.truncateToDay(date);

						// The linear search keeps days in order of first appearance: rows at Mon
						// 10:00, Tue 09:00 and Mon 14:00 give Mon [10:00, 14:00] and Tue [09:00].
						boolean contain = false;
						for (final Day day1 : days) {
							if (day1.getDate().equals(day)) {
								day1.addItem(item);
								contain = true;
								break;
							}
						}

						if (!contain) {
							final Day date1 = new Day(day);
							date1.addItem(item);

							days.add(date1);
						}
					}

					// The grouped days are stored on the loader before being emitted.
					setDays(days);

					return days;
				});
	}

	@Override
	public void setFocusTime(final long focusTime) {
		/* no-op */
	}

	@Override
	public void setFocusDate(@NonNull final Date focusDate) {
		/* no-op */
	}

	@Override
	public long getFocusTime() {
		return -1;
	}
}
