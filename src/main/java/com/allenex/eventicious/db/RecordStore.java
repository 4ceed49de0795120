package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.RecordEntity;

import io.reactivex.s;
import io.requery.b.b;
import io.requery.query.ae;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each insert adds one new record. queryIds returns the event ids of the stored records.
 */
final class RecordStore implements EventDatabase2.AttendeeDao2 {
	private final b<Object> store;

	RecordStore(b<Object> store) {
		this.store = store;
	}

	@Override
	public io.reactivex.a_2 insert(final long eventId) {
		return store
			.c(newRecord(eventId))
			.b();
	}

	@Override
	public s<List<Long>> queryIds() {
		return store
			.a(RecordEntity.class)
			.a(RecordEntity.DATE.Q())
			.a()
			.h()
			.g(ae::a)
			.g(RecordStore::toIds)
			.k();
	}

	private static RecordEntity newRecord(final long eventId) {
		final RecordEntity result = new RecordEntity();
		result.setEventId(eventId);
		// The date is taken when insert() is called, not when the returned operation runs.
		result.setDate(new Date());
		return result;
	}

	/**
	 * Keeps query order and duplicate event ids; an empty list gives an empty result.
	 */
	private static List<Long> toIds(final List<RecordEntity> list) {
		final ArrayList<Long> result = new ArrayList<>(list.size());
		for (final RecordEntity item : list) {
			result.add(item.getEventId());
		}
		return result;
	}
}
