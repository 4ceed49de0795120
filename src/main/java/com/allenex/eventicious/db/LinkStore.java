/*
 * Reads, deletes and upserts an event's session locations per locale. getLocations follows
 * EventQuery.getCurrentLocale into a live query for that locale. deleteMissing removes the rows of
 * an event and locale whose ids are not in a given collection.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.SessionLocation;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collection;
import java.util.List;

final class LinkStore implements EventDatabase2.ScheduleDao {
	private final ReactiveEntityStore<Object> store;
	private final SchemaVersion schemaVersion;
	private final EventDatabase2.EventQuery eventQuery;

	LinkStore(final ReactiveEntityStore<Object> store,
			   final SchemaVersion schemaVersion,
			   final EventDatabase2.EventQuery eventQuery) {
		this.store = store;
		this.schemaVersion = schemaVersion;
		this.eventQuery = eventQuery;
	}

	@Override
	public Observable<List<SessionLocation>> getLocations(final long eventId) {
		return eventQuery
			.getCurrentLocale(eventId)
			.flatMap(localeInfo -> store
				.select(LocationEntity.class)
				.where(LocationEntity.EVENT_ID.eq(Long.valueOf(eventId)))
				.and(LocationEntity.LOCALE.eq(localeInfo.getLocale()))
				.get()
				.observableResult()
				.map(result -> EntityMapper.upcast(result.toList())));
	}

	/**
	 * Deletes every location of the event in that locale and emits the number of rows removed.
	 */
	private Single queryLinks(final long eventId, final String version) {
		return store
			.delete(LocationEntity.class)
			.where(LocationEntity.EVENT_ID.eq(Long.valueOf(eventId)))
			.and(LocationEntity.LOCALE.eq(version))
			.get()
			.single();
	}

	@Override
	public io.reactivex.Completable deleteMissing(final Collection<Long> locationIds,
											 final long eventId,
											 final String version) {
		// An empty id collection keeps no location, so all rows of the event and locale are
		// deleted without batching.
		if (locationIds.isEmpty()) {
			return queryLinks(eventId, version).ignoreElement();
		} else {
			// Otherwise the ids go through processInBatchesLegacy with a delete of this event's
			// rows in the locale whose id is not among the given items.
			return DatabaseTransactions
				.processInBatchesLegacy(
					items -> store
						.delete(LocationEntity.class)
						.where(LocationEntity.EVENT_ID.eq(Long.valueOf(eventId)))
						.and(LocationEntity.LOCALE.eq(version))
						.and(LocationEntity.ID.notIn(items))
						.get()
						.single(),
					locationIds,
					2,
					schemaVersion)
				.ignoreElement();
		}
	}

	@Override
	public io.reactivex.Completable insertAll(final Collection<SessionLocation> locations) {
		// The locations are downcast to entities and upserted as one collection.
		return Single
			.just((Object) EntityMapper.downcast(locations))
			.flatMap(BatchUpdateCollectionFunction.create(store))
			.ignoreElement();
	}
}
