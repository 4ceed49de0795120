package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.SessionLocation;
import com.allenex.eventicious.db.entities.SessionLocationEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.l;
import io.reactivex.s;
import io.requery.b.b;

import java.util.Collection;
import java.util.List;

final class LinkStore implements EventDatabase2.ScheduleDao {
	private final b<Object> store;
	private final SchemaVersion schemaVersion;
	private final EventDatabase2.EventQuery eventQuery;

	LinkStore(final b<Object> store,
			   final SchemaVersion schemaVersion,
			   final EventDatabase2.EventQuery eventQuery) {
		this.store = store;
		this.schemaVersion = schemaVersion;
		this.eventQuery = eventQuery;
	}

	/**
	 * Rows are filtered by the locale that getCurrentLocale reports for the same event.
	 */
	@Override
	public l<List<SessionLocation>> getLocations(final long eventId) {
		return eventQuery
			.getCurrentLocale(eventId)
			.b(localeInfo -> store
				.a(SessionLocationEntity.class)
				.a_(SessionLocationEntity.EVENT_ID.b(Long.valueOf(eventId)))
				.a(SessionLocationEntity.LOCALE.b(localeInfo.getLocale()))
				.a()
				.h()
				.g(result -> EntityMapper.upcast(result.a())));
	}

	/**
	 * The version argument is matched against the LOCALE column.
	 */
	private s queryLinks(final long eventId, final String version) {
		return store
			.b(SessionLocationEntity.class)
			.a_(SessionLocationEntity.EVENT_ID.b(Long.valueOf(eventId)))
			.a(SessionLocationEntity.LOCALE.b(version))
			.a()
			.a();
	}

	@Override
	public io.reactivex.a_2 removeLocations(final Collection<Long> locationIds,
											 final long eventId,
											 final String version) {
		// An empty id collection removes every location of the event and version, not none.
		if (locationIds.isEmpty()) {
			return queryLinks(eventId, version).b();
		} else {
			// Non-empty id sets go through processInBatchesLegacy; each batch adds an ID filter on
			// top of the event and version filters.
			return DatabaseTransactions
				.processInBatchesLegacy(
					items -> store
						.b(SessionLocationEntity.class)
						.a_(SessionLocationEntity.EVENT_ID.b(Long.valueOf(eventId)))
						.a(SessionLocationEntity.LOCALE.b(version))
						.a(SessionLocationEntity.ID.b(items))
						.a()
						.a(),
					locationIds,
					2,
					schemaVersion)
				.b();
		}
	}

	@Override
	public io.reactivex.a_2 saveLocations(final Collection<SessionLocation> locations) {
		return s
			.a((Object) EntityMapper.downcast(locations))
			.a(BatchUpdateCollectionFunction.create(store))
			.b();
	}
}
