/*
 * Saves a row with the current time for an event id on each insert, and lists the stored event ids
 * newest first.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.RecordEntity;

import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.query.Result;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class RecordStore implements EventDatabase2.AttendeeDao2 {
	private final ReactiveEntityStore<Object> store;

	RecordStore(ReactiveEntityStore<Object> store) {
		this.store = store;
	}

	@Override
	public io.reactivex.Completable insert(final long eventId) {
		return store
			.upsert(newRecord(eventId))
			.ignoreElement();
	}

	@Override
	public Single<List<Long>> queryIds() {
		// firstOrError takes only the first emission of the live result, so the caller gets one
		// snapshot rather than updates. Ids follow DATE descending: dates 10:00 and 11:00 for
		// events 1 and 2 give [2, 1].
		return store
			.select(RecordEntity.class)
			.orderBy(RecordEntity.DATE.desc())
			.get()
			.observableResult()
			.map(Result::toList)
			.map(RecordStore::toIds)
			.firstOrError();
	}

	private static RecordEntity newRecord(final long eventId) {
		final RecordEntity result = new RecordEntity();
		result.setEventId(eventId);
		result.setDate(new Date());
		return result;
	}

	private static List<Long> toIds(final List<RecordEntity> list) {
		final ArrayList<Long> result = new ArrayList<>(list.size());
		for (final RecordEntity item : list) {
			result.add(item.getEventId());
		}
		return result;
	}
}
