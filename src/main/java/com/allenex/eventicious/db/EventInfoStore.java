/*
 * Keeps a table of event info rows keyed by KEY, each with an EVENT_ID that may be missing and can
 * be filled in from another list. saveEvents replaces the whole table with the given events.
 * loadEvents writes event ids onto stored rows with matching keys. Both use fillNames to carry ids
 * across before writing. Most reads run blocking requery queries inside Single.fromCallable, so
 * the work happens on the subscribing thread.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.EventInfoEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.internal.functions.Functions;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.meta.StringAttribute;
import io.requery.query.Condition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EventInfoStore implements EventDatabase2.MembershipStore {
	private final ReactiveEntityStore<Object> store;
	private final io.reactivex.Scheduler scheduler;

	EventInfoStore(final ReactiveEntityStore<Object> store, final io.reactivex.Scheduler scheduler) {
		this.store = store;
		this.scheduler = scheduler;
	}

	@Override
	public io.reactivex.Completable saveEvents(final List<EventInfo> events) {
		// Only KEY and EVENT_ID are read, and only from rows that already have an id. fillNames
		// then copies those ids onto incoming events that lack one, so an id learned earlier
		// survives the full replace.
		return io.reactivex.Single.fromCallable(() -> store
			.select(EventInfoEntity.class, new HashSet<>(Arrays.asList(EventInfoEntity.KEY, EventInfoEntity.EVENT_ID)))
			.where(EventInfoEntity.EVENT_ID.notNull())
			.get()
			.toList())
			.map(stored -> fillNames(stored, EntityMapper.downcast(events)))
			.flatMapCompletable(entities -> {
				// Replace all stored entries with the new ones in a single transaction.
				final List<io.reactivex.Completable> requests = new ArrayList<>(2);
				requests.add(store
					.delete(EventInfoEntity.class)
					.get()
					.single()
					.ignoreElement());
				requests.add(store.insert(entities).ignoreElement());
				return DatabaseTransactions.runTransaction(store, scheduler, requests);
			});
	}

	@Override
	public io.reactivex.Single<List<EventInfo>> loadEvents(final List<EventInfo> events) {
		// Only stored rows whose key appears in events are read. Ids from events fill any of those
		// rows that lack one. Every read row is then upserted and returned as a list, so an event
		// with no stored row is not in the result.
		return io.reactivex.Single
			.fromCallable(() -> store
				.select(EventInfoEntity.class)
				.where(EventInfoEntity.KEY.in(collectKeys(events)))
				.get()
				.toList())
			.map(stored -> fillNames(events, stored))
			.flatMap(BatchUpdateFunction.create(store))
			.map(EventInfoStore::toList);
	}

	private static List<EventInfo> toList(final Iterable<? extends EventInfo> iterable) {
		final List<EventInfo> result = new LinkedList<>();
		for (final EventInfo value : iterable) {
			result.add(value);
		}
		return result;
	}

	@Override
	public io.reactivex.Single<List<EventInfo>> getAllEvents() {
		return io.reactivex.Single.fromCallable(() -> EntityMapper.upcast(store
			.select(EventInfoEntity.class)
			.where(EventInfoEntity.EVENT_ID.notNull())
			.get()
			.toList()));
	}

	@Override
	public io.reactivex.Maybe<EventInfo> findById(final long id) {
		// EVENT_ID is compared as text, so id 7 is matched against "7".
		return store
			.select(EventInfoEntity.class)
			.where(EventInfoEntity.EVENT_ID.eq(Long.toString(id)))
			.get()
			.maybe()
			.map(Functions.identity());
	}

	@Override
	public io.reactivex.Single<List<EventInfo>> getEventsByIds(final Set<String> ids) {
		return io.reactivex.Single.fromCallable(() -> EntityMapper.upcast(store
			.select(EventInfoEntity.class)
			.where(EventInfoEntity.KEY.in(ids))
			.get()
			.toList()));
	}

	@Override
	public io.reactivex.Single<List<EventInfo>> searchEvents(final long localeId,
														final String languageCode,
														final String text) {
		// The text is wrapped as %text%, e.g. "jazz" becomes "%jazz%", so any title containing it
		// matches. Rows without an event id are excluded, and a % or _ inside text also acts as a
		// LIKE wildcard.
		return io.reactivex.Single.fromCallable(() -> EntityMapper.upcast(store
			.select(EventInfoEntity.class)
			.where(EventInfoEntity.EVENT_ID
				.notNull()
				.and((Condition<?, ?>) ((StringAttribute) EventInfoEntity.TITLE).like(String.format("%%%s%%", text))))
			.get()
			.toList()));
	}

	// Copies event ids from the first list to entries of the second list that have none.
	private static List<EventInfoEntity> fillNames(final List<? extends EventInfo> external,
									 final List<EventInfoEntity> stored) {
		// When external has duplicate keys, the later entry's id wins because put overwrites.
		// Example: external {a→"12"} sets "12" on a stored row with key a and no id, while a row
		// already holding "9" keeps it. The stored list is changed in place and returned.
		final Map<String, String> names = new HashMap<>();

		for (final EventInfo info : external) {
			names.put(info.getKey(), info.getEventId());
		}

		for (final EventInfoEntity stored2 : stored) {
			if (stored2.getEventId() == null && names.containsKey(stored2.getKey())) {
				stored2.setEventId(names.get(stored2.getKey()));
			}
		}

		return stored;
	}

	private static Set<String> collectKeys(final Iterable<? extends EventInfo> events) {
		final Set<String> result = new HashSet<>();
		for (final EventInfo event : events) {
			result.add(event.getKey());
		}
		return result;
	}
}
