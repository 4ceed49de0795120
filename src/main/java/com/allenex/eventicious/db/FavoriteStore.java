package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.FavoriteEntity;
import com.allenex.eventicious.log.Logger;

import io.reactivex.b.h;
import io.reactivex.l;
import io.reactivex.s;
import io.requery.b.b;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A row with a remote id counts as synced. Unfavoriting a synced row only flags it deleted; an
 * unsynced row is deleted outright.
 */
final class FavoriteStore implements EventDatabase2.FavoriteDao {
	private final b<Object> store;
	private final EntityChangeTracker changeTracker;
	/**
	 * Only tags the log lines of one setFavorite call so its start and end lines match. It starts
	 * at 1 and is shared by all calls on this instance.
	 */
	private AtomicLong idCounter = new AtomicLong(1L);
	private final io.reactivex.r scheduler;

	FavoriteStore(final b<Object> store,
				  final EntityChangeTracker changeTracker,
				  final io.reactivex.r scheduler) {
		this.store = store;
		this.changeTracker = changeTracker;
		this.scheduler = scheduler;
	}

	/**
	 * The initial 0 only triggers the first query; its value is ignored. Rows flagged deleted
	 * never count as a favorite, and no matching row gives false.
	 */
	@Override
	public l<Boolean> isFavorite(final long eventId,
								  final long entityId,
								  final Favorite.EntityType entityType,
								  final String deviceId) {
		// Query once initially and again whenever favorites change.
		return l
			.b(
				l.c(Integer.valueOf(0)),
				changeTracker
					.observeChangedTypes()
					.a(types -> types.contains(Favorite.class)))
			.k(ignored -> {
				//noinspection unchecked
				return store
					.a(FavoriteEntity.class)
					.a_(FavoriteEntity.EVENT_ID.b(Long.valueOf(eventId)))
					.a(FavoriteEntity.DELETED.b(Boolean.valueOf(false)))
					.a(FavoriteEntity.DEVICE_ID.b(deviceId))
					.a(FavoriteEntity.ENTITY_ID.b(Long.valueOf(entityId)))
					.a(FavoriteEntity.ENTITY_TYPE.b(entityType))
					.a()
					.f()
					.e(ignored1 -> Boolean.TRUE)
					.c(Boolean.FALSE);
			});
	}

	/**
	 * Reads all rows for event, entity, type and device, whether flagged or not, and acts on the
	 * first only. Favoriting inserts, unflags or does nothing. Unfavoriting deletes, flags or does
	 * nothing, depending on the flag and the remote id.
	 */
	@Override
	public io.reactivex.a_2 setFavorite(final long eventId,
										 final long entityId,
										 final Favorite.EntityType entityType,
										 final String deviceId,
										 final boolean isFavorite) {
		//noinspection unchecked
		return DatabaseTransactions.runTransaction(store, scheduler, Collections.singletonList(s
			.b(() -> store
				.a(FavoriteEntity.class)
				.a_(FavoriteEntity.EVENT_ID.b(Long.valueOf(eventId)))
				.a(FavoriteEntity.DEVICE_ID.b(deviceId))
				.a(FavoriteEntity.ENTITY_ID.b(Long.valueOf(entityId)))
				.a(FavoriteEntity.ENTITY_TYPE.b(entityType))
				.a()
				.a())
			.d(entities -> {
				final long id = idCounter.getAndIncrement();

				Logger.log("Favorite", "---> %s", Long.valueOf(id));
				Logger.log(
					"Favorite",
					"---> %s Set favorite [event=%s, entity=%s, type=%s, device=%s]: %s",
					Long.valueOf(id),
					Long.valueOf(eventId),
					Long.valueOf(entityId),
					entityType,
					deviceId,
					Boolean.valueOf(isFavorite)
				);
				Logger.log("Favorite", "---> %s", Long.valueOf(id));

				if (isFavorite) {
					if (entities.isEmpty()) {
						Logger.log("Favorite", "<--- %s No previous entries. Inserting new entry.", Long.valueOf(id));

						// Only the four key fields are set on a new row.
						final FavoriteEntity entity = new FavoriteEntity();
						entity.setEventId(eventId);
						entity.setEntityId(entityId);
						entity.setEntityType(entityType);
						entity.setDeviceId(deviceId);

						return store
							.a(entity)
							.b();
					} else {
						final FavoriteEntity entity = entities.get(0);

						if (entity.isDeleted()) {
							Logger.log("Favorite", "<--- %s Previous entry exists and deleted. Marking entry as non deleted.", Long.valueOf(id));
							Logger.log("Favorite", "<--- %s", Long.valueOf(id));

							entity.setDeleted(false);

							return store
								.b(entity)
								.b();
						} else {
							Logger.log("Favorite", "<--- %s Previous entry exists and not deleted. Do nothing.", Long.valueOf(id));
							Logger.log("Favorite", "<--- %s", Long.valueOf(id));

							return io.reactivex.a_2.a();
						}
					}
				} else {
					if (entities.isEmpty()) {
						Logger.log("Favorite", "<--- %s No previous entries. Do nothing.", Long.valueOf(id));
						Logger.log("Favorite", "<--- %s", Long.valueOf(id));

						return io.reactivex.a_2.a();
					} else {
						final FavoriteEntity entity = entities.get(0);

						// A flagged synced row is left alone; a flagged unsynced row is deleted.
						if (entity.isDeleted()) {
							if (entity.getRemoteId() != null) {
								Logger.log("Favorite", "<--- %s Previous entry exists and deleted. Entity is synced. Do nothing.", Long.valueOf(id));
								Logger.log("Favorite", "<--- %s", Long.valueOf(id));

								return io.reactivex.a_2.a();
							} else {
								Logger.log("Favorite", "<--- %s Previous entry exists and deleted. Entity is not synced. Delete local entity.", Long.valueOf(id));
								Logger.log("Favorite", "<--- %s", Long.valueOf(id));

								return store.d(entity);
							}
						} else {
							// A synced row is kept and flagged, and DELETED true is what
							// getDeletedFavorites filters on.
							if (entity.getRemoteId() != null) {
								Logger.log("Favorite", "<--- %s Previous entry exists and not deleted. Entity is synced. Marking entry as deleted.", Long.valueOf(id));
								Logger.log("Favorite", "<--- %s", Long.valueOf(id));

								entity.setDeleted(true);

								return store
									.b(entity)
									.b();
							} else {
								Logger.log("Favorite", "<--- %s Previous entry exists and not deleted. Entity is not synced. Delete local entity.", Long.valueOf(id));
								Logger.log("Favorite", "<--- %s", Long.valueOf(id));

								return store.d(entity);
							}
						}
					}
				}
			})));
	}

	@Override
	public s<List<Favorite>> getFavorites(final long eventId, final String deviceId) {
		// Rows flagged deleted are excluded here; getDeletedFavorites returns only flagged rows.
		return s
			.b(() -> store
				.a(FavoriteEntity.class)
				.a_(FavoriteEntity.EVENT_ID.b(Long.valueOf(eventId)))
				.a(FavoriteEntity.DEVICE_ID.b(deviceId))
				.a(FavoriteEntity.REMOTE_ID.N())
				.a(FavoriteEntity.DELETED.b(Boolean.valueOf(false)))
				.a()
				.a())
			.e((h<List, List<Favorite>>) DatabaseTransactions::castList);
	}

	@Override
	public s<List<Favorite>> getDeletedFavorites(final long eventId, final String deviceId) {
		return s
			.b(() -> store
				.a(FavoriteEntity.class)
				.a_(FavoriteEntity.EVENT_ID.b(Long.valueOf(eventId)))
				.a(FavoriteEntity.DEVICE_ID.b(deviceId))
				.a(FavoriteEntity.REMOTE_ID.O())
				.a(FavoriteEntity.DELETED.b(Boolean.valueOf(true)))
				.a()
				.a())
			.e((h<List, List<Favorite>>) DatabaseTransactions::castList);
	}

	@Override
	public io.reactivex.a_2 updateFavorite(final Favorite fav, final String remoteId) {
		// fav is expected to be a FavoriteEntity, because UpdateFunction2 casts the value to that
		// type.
		return s
			.a(fav)
			.a(FavoriteEntity.class)
			.c((FavoriteEntity favorite) -> favorite.setRemoteId(remoteId))
			.a(UpdateFunction2.create(store))
			.b();
	}

	@Override
	public io.reactivex.a_2 deleteFavorite(final Favorite fav, final String deviceId) {
		// DeleteFunction2 casts the value to FavoriteEntity, so fav must be one.
		return s
			.a(fav)
			.a(FavoriteEntity.class)
			.d(DeleteFunction2.create(store));
	}
}
