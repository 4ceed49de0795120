/*
 * Stores per-device favorites of an event and tracks their sync state with two fields: a remote id
 * and a deleted flag. The deleted flag hides a row from isFavorite, and on synced rows it puts the
 * row in getFavoritesToDelete. sendFavorite applies a local toggle, and getFavoritesToCreate and
 * getFavoritesToDelete list the rows in each pending state. markCreated and markDeleted record
 * results for single rows, and saveServerFavorites merges a server list into the table. isFavorite
 * re-queries whenever the change tracker reports a change touching Favorite.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.FavoriteEntity;
import com.allenex.eventicious.logging.Logger;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class FavoriteStore implements EventDatabase2.FavoritesRepo {
	private final ReactiveEntityStore<Object> store;
	private final EntityChangeTracker changeTracker;
	/**
	 * Numbers each sendFavorite call so that the log lines of one call share an id and interleaved
	 * calls can be told apart.
	 */
	private AtomicLong idCounter = new AtomicLong(1L);
	private final io.reactivex.Scheduler scheduler;

	FavoriteStore(final ReactiveEntityStore<Object> store,
				  final EntityChangeTracker changeTracker,
				  final io.reactivex.Scheduler scheduler) {
		this.store = store;
		this.changeTracker = changeTracker;
		this.scheduler = scheduler;
	}

	/**
	 * switchMapSingle drops an unfinished query when a newer change arrives. The answer is true
	 * when a row for this event, device, entity and type is not deleted, and false otherwise.
	 */
	@Override
	public Observable<Boolean> isFavorite(final long eventId,
								  final long entityId,
								  final Favorite.EntityType entityType,
								  final String deviceId) {
		// Query once initially and again whenever favorites change.
		return Observable
			.merge(
				Observable.just(Integer.valueOf(0)),
				changeTracker
					.observeChangedTypes()
					.filter(types -> types.contains(Favorite.class)))
			.switchMapSingle(ignored -> {
				//noinspection unchecked
				return store
					.select(FavoriteEntity.class)
					.where(FavoriteEntity.EVENT_ID.eq(Long.valueOf(eventId)))
					.and(FavoriteEntity.DELETED.eq(Boolean.valueOf(false)))
					.and(FavoriteEntity.DEVICE_ID.eq(deviceId))
					.and(FavoriteEntity.ENTITY_ID.eq(Long.valueOf(entityId)))
					.and(FavoriteEntity.ENTITY_TYPE.eq(entityType))
					.get()
					.maybe()
					.map(ignored1 -> Boolean.TRUE)
					.toSingle(Boolean.FALSE);
			});
	}

	/**
	 * The lookup ignores the deleted flag, so a flagged row is found and reused, and only the
	 * first matching row is considered. The lookup and the write together form the single request
	 * handed to runTransaction on the scheduler.
	 */
	@Override
	public io.reactivex.Completable sendFavorite(final long eventId,
										 final long entityId,
										 final Favorite.EntityType entityType,
										 final String deviceId,
										 final boolean isFavorite) {
		//noinspection unchecked
		return DatabaseTransactions.runTransaction(store, scheduler, Collections.singletonList(Single
			.fromCallable(() -> store
				.select(FavoriteEntity.class)
				.where(FavoriteEntity.EVENT_ID.eq(Long.valueOf(eventId)))
				.and(FavoriteEntity.DEVICE_ID.eq(deviceId))
				.and(FavoriteEntity.ENTITY_ID.eq(Long.valueOf(entityId)))
				.and(FavoriteEntity.ENTITY_TYPE.eq(entityType))
				.get()
				.toList())
			.flatMapCompletable(entities -> {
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

				// Setting a favorite: with no row a fresh one is inserted with no remote id, a
				// deleted row is revived, and a live row is left as it is.
				if (isFavorite) {
					if (entities.isEmpty()) {
						Logger.log("Favorite", "<--- %s No previous entries. Inserting new entry.", Long.valueOf(id));

						final FavoriteEntity entity = new FavoriteEntity();
						entity.setEventId(eventId);
						entity.setEntityId(entityId);
						entity.setEntityType(entityType);
						entity.setDeviceId(deviceId);

						return store
							.insert(entity)
							.ignoreElement();
					} else {
						final FavoriteEntity entity = entities.get(0);

						if (entity.isDeleted()) {
							Logger.log("Favorite", "<--- %s Previous entry exists and deleted. Marking entry as non deleted.", Long.valueOf(id));
							Logger.log("Favorite", "<--- %s", Long.valueOf(id));

							entity.setDeleted(false);

							return store
								.update(entity)
								.ignoreElement();
						} else {
							Logger.log("Favorite", "<--- %s Previous entry exists and not deleted. Do nothing.", Long.valueOf(id));
							Logger.log("Favorite", "<--- %s", Long.valueOf(id));

							return io.reactivex.Completable.complete();
						}
					}
				} else {
					// Clearing a favorite: rows without a remote id are removed outright. A synced
					// live row is only flagged deleted, so getFavoritesToDelete reports it. A
					// synced row that is already flagged stays untouched.
					if (entities.isEmpty()) {
						Logger.log("Favorite", "<--- %s No previous entries. Do nothing.", Long.valueOf(id));
						Logger.log("Favorite", "<--- %s", Long.valueOf(id));

						return io.reactivex.Completable.complete();
					} else {
						final FavoriteEntity entity = entities.get(0);

						if (entity.isDeleted()) {
							if (entity.getRemoteId() != null) {
								Logger.log("Favorite", "<--- %s Previous entry exists and deleted. Entity is synced. Do nothing.", Long.valueOf(id));
								Logger.log("Favorite", "<--- %s", Long.valueOf(id));

								return io.reactivex.Completable.complete();
							} else {
								Logger.log("Favorite", "<--- %s Previous entry exists and deleted. Entity is not synced. Delete local entity.", Long.valueOf(id));
								Logger.log("Favorite", "<--- %s", Long.valueOf(id));

								// An unsynced flagged row can never be listed by
								// getFavoritesToDelete, which requires a remote id, so it is
								// removed.
								return store.delete(entity);
							}
						} else {
							if (entity.getRemoteId() != null) {
								Logger.log("Favorite", "<--- %s Previous entry exists and not deleted. Entity is synced. Marking entry as deleted.", Long.valueOf(id));
								Logger.log("Favorite", "<--- %s", Long.valueOf(id));

								entity.setDeleted(true);

								return store
									.update(entity)
									.ignoreElement();
							} else {
								Logger.log("Favorite", "<--- %s Previous entry exists and not deleted. Entity is not synced. Delete local entity.", Long.valueOf(id));
								Logger.log("Favorite", "<--- %s", Long.valueOf(id));

								return store.delete(entity);
							}
						}
					}
				}
			})));
	}

	@Override
	public Single<List<Favorite>> getFavoritesToCreate(final long eventId, final String deviceId) {
		// Rows with no remote id that are not deleted, the state a fresh insert from sendFavorite
		// is in.
		return Single
			.fromCallable(() -> store
				.select(FavoriteEntity.class)
				.where(FavoriteEntity.EVENT_ID.eq(Long.valueOf(eventId)))
				.and(FavoriteEntity.DEVICE_ID.eq(deviceId))
				.and(FavoriteEntity.REMOTE_ID.isNull())
				.and(FavoriteEntity.DELETED.eq(Boolean.valueOf(false)))
				.get()
				.toList())
			.map((Function<List, List<Favorite>>) DatabaseTransactions::castList);
	}

	@Override
	public Single<List<Favorite>> getFavoritesToDelete(final long eventId, final String deviceId) {
		// Synced rows flagged deleted, which sendFavorite produces when a synced favorite is
		// cleared.
		return Single
			.fromCallable(() -> store
				.select(FavoriteEntity.class)
				.where(FavoriteEntity.EVENT_ID.eq(Long.valueOf(eventId)))
				.and(FavoriteEntity.DEVICE_ID.eq(deviceId))
				.and(FavoriteEntity.REMOTE_ID.notNull())
				.and(FavoriteEntity.DELETED.eq(Boolean.valueOf(true)))
				.get()
				.toList())
			.map((Function<List, List<Favorite>>) DatabaseTransactions::castList);
	}

	@Override
	public io.reactivex.Completable markCreated(final Favorite fav, final String remoteId) {
		// The remote id is set on the caller's own object before the update. The passed favorite
		// must be a FavoriteEntity, or the cast fails.
		return Single
			.just(fav)
			.cast(FavoriteEntity.class)
			.doOnSuccess((FavoriteEntity favorite) -> favorite.setRemoteId(remoteId))
			.flatMap(UpdateFunction2.create(store))
			.ignoreElement();
	}

	@Override
	public io.reactivex.Completable markDeleted(final Favorite fav, final String deviceId) {
		// Removes the row entirely rather than flagging it, so it drops out of
		// getFavoritesToDelete.
		return Single
			.just(fav)
			.cast(FavoriteEntity.class)
			.flatMapCompletable(DeleteFunction2.create(store));
	}
	@Override
	public io.reactivex.Completable saveServerFavorites(final long eventId,
												final String deviceId,
												final List<Favorite> favorites) {
		// All store calls here are blocking, so the whole merge runs on the subscribing thread.
		return io.reactivex.Completable.fromAction(() -> {
			final List<FavoriteEntity> stored = store
				.select(FavoriteEntity.class)
				.where(FavoriteEntity.EVENT_ID.eq(Long.valueOf(eventId)))
				.and(FavoriteEntity.DEVICE_ID.eq(deviceId))
				.get()
				.toList();
			final Set<String> remoteIds = new HashSet<>();
			for (final Favorite favorite : favorites) {
				remoteIds.add(favorite.getRemoteId());
				// A server favorite counts as known when a stored row has its remote id, or has
				// the same entity id and type, whether deleted or not. For example, a local
				// unsynced row for entity 5 matches server favorite r1 for entity 5, and nothing
				// is inserted.
				boolean known = false;
				for (final FavoriteEntity entity : stored) {
					known |= favorite.getRemoteId().equals(entity.getRemoteId())
						|| (favorite.getEntityId() == entity.getEntityId() && favorite.getEntityType() == entity.getEntityType());
				}
				if (!known) {
					final FavoriteEntity entity = new FavoriteEntity();
					entity.setEventId(eventId);
					entity.setEntityId(favorite.getEntityId());
					entity.setEntityType(favorite.getEntityType());
					entity.setDeviceId(deviceId);
					entity.setRemoteId(favorite.getRemoteId());
					store.toBlocking().insert(entity);
				}
			}
			// stored is the list read before the inserts, so rows just inserted are not checked
			// here. Synced live rows missing from the server list are deleted, while flagged and
			// unsynced rows are kept.
			for (final FavoriteEntity entity : stored) {
				if (entity.getRemoteId() != null && !entity.isDeleted() && !remoteIds.contains(entity.getRemoteId())) {
					store.toBlocking().delete(entity);
				}
			}
		});
	}
}
