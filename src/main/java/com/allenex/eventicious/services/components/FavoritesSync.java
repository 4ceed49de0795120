/*
 * Keeps an event's favorites in step with the server while the app is in the foreground. The
 * constructor listens to the app state: FOREGROUND starts a chain and any other state clears it.
 * The chain follows the current event id from the EventManager and, for each real id, ticks at
 * once and then every minute. Each tick sends pending local creates and deletes in one bulk
 * request, writes the returned server ids back, then downloads the server's favorites for this
 * device. Errors are swallowed, so the next tick tries again. Favorite toggles go to the
 * repository, subscribed on a single-thread scheduler.
 */
package com.allenex.eventicious.services.components;

import android.content.Context;
import android.util.Pair;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.content.operations.OperationRequestDelete;
import com.allenex.eventicious.api.events.content.operations.OperationResponseCreate;
import com.allenex.eventicious.api.events.content.operations.OperationResponseDelete;
import com.allenex.eventicious.api.events.content.operations.favorites.FavoriteRequestCreate;
import com.allenex.eventicious.api.events.content.operations.favorites.FavoritesRequest;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.utils.DeviceUtils;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

final class FavoritesSync implements EventServices.FavoritesActions {

    /**
     * One executor thread, so work subscribed here runs one task at a time, in order.
     */
    private final Scheduler backgroundScheduler = io.reactivex.schedulers.Schedulers.from(Executors.newSingleThreadExecutor());
    private final io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();
    /**
     * The device id serves as the user id in every request and repository query.
     */
    private final String userId;
    private final DatabaseComponent database;
    private final EventServices.EventManager eventManager;
    private final EventDatabase2.FavoritesRepo favoritesRepo;
    private final BundleApi.FavoritesApi apiClient;

    FavoritesSync(Context context,
                  DatabaseComponent database,
                  EventServices.EventManager eventManager,
                  EventDatabase2.FavoritesRepo favoritesRepo,
                  BundleApi.FavoritesApi apiClient,
                  AppProvider.AppStateSource lifecycle) {
        this.database = database;
        this.eventManager = eventManager;
        this.favoritesRepo = favoritesRepo;
        this.apiClient = apiClient;

        userId = DeviceUtils.getDeviceId(context);

        // FOREGROUND starts sync; every other state stops it.
        lifecycle.state()
                 .subscribe(state -> {
                     if (state == AppState.FOREGROUND) {
                         startSync();
                     } else {
                         stopSync();
                     }
                 });
    }

    private void startSync() {
        // distinctUntilChanged keeps repeated values of the same id from restarting the timer.
        // switchMap drops the old timer when the event changes. concatMapCompletable waits for one
        // sync to finish before starting the next, so ticks that arrive during a slow sync wait
        // their turn.
        subscriptions.add(eventManager.observeEvents()
                                    .map(EventServices.EventData::getId)
                                    .distinctUntilChanged()
                                    .switchMap(eventId -> {
                                        // The -1L placeholder means no event is chosen; an empty
                                        // stream stops ticking until a real id arrives.
                                        if (eventId == -1L) {
                                            Logger.info("Favorites", "Favorites update is turned off: no current event");
                                            return io.reactivex.Observable.empty();
                                        } else {
                                            Logger.info("Favorites", "Favorites update is turned on");

                                            // A zero initial delay syncs at once on a new event,
                                            // then every minute: ticks 0, 1 and 2 come at 0, 1 and
                                            // 2 minutes, each mapped to the same event id.
                                            return io.reactivex.Observable.interval(0L, 1L, TimeUnit.MINUTES)
                                                                 .doOnNext((Consumer<Long>) tick -> Logger.info("Favorites",
                                                                                                         "Sync favorites [%s]",
                                                                                                         tick))
                                                                 .map(tick -> eventId);
                                        }
                                    })
                                    .concatMapCompletable(this::syncFavorites)
                                    .subscribeOn(backgroundScheduler)
                                    .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    private void stopSync() {
        // clear rather than dispose, so startSync can add to the same container on the next
        // foreground state.
        subscriptions.clear();
    }

    @Override
    public io.reactivex.Completable setSessionFavorite(long eventId, long sessionId, boolean state) {
        return sendFavorite(eventId, sessionId, Favorite.EntityType.SESSION, state);
    }

    @Override
    public io.reactivex.Completable setAttendeeFavorite(long eventId, long attendeeId, boolean state) {
        return sendFavorite(eventId, attendeeId, Favorite.EntityType.ATTENDEE, state);
    }

    private io.reactivex.Completable sendFavorite(long eventId, long entityId, Favorite.EntityType type, boolean state) {
        return favoritesRepo.sendFavorite(eventId, entityId, type, userId, state)
                            .subscribeOn(backgroundScheduler);
    }

    /**
     * Zips both pending lists into one bulk request. When both maps are empty the filter makes the
     * Maybe empty, so the network call is skipped, but downloadFavorites still runs.
     */
    private io.reactivex.Completable syncFavorites(final long eventId) {
        return io.reactivex.Single.zip(favoritesRepo.getFavoritesToCreate(eventId, userId),
                         favoritesRepo.getFavoritesToDelete(eventId, userId),
                         Pair::new)
                         .map(favoritesData -> {
                             final List<Favorite> create = favoritesData.first;
                             final List<Favorite> delete = favoritesData.second;

                             final Changes data = new Changes();

                             final List<FavoriteRequestCreate> requestsBulkCreate = new ArrayList<>(create.size());
                             for (Favorite favorite : create) {
                                 // Entity types with no request type come back null and are left
                                 // out of both the request and createMap.
                                 final FavoriteRequestCreate.Type type = toRequestType(favorite.getEntityType());
                                 if (type != null) {
                                     final FavoriteRequestCreate request = new FavoriteRequestCreate(favorite.getEntityId(),
                                                                                                  favorite.getEventId(),
                                                                                                  type,
                                                                                                  userId);
                                     requestsBulkCreate.add(request);
                                     // Maps each request object to its local Favorite so the
                                     // response step can find the row to mark; the lookup depends
                                     // on the request's equals and hashCode.
                                     data.createMap.put(request, favorite);
                                 }
                             }

                             final List<OperationRequestDelete> requestsBulkDelete = new ArrayList<>(delete.size());
                             for (Favorite favorite : delete) {
                                 // A delete carries only the favorite's remote id.
                                 final OperationRequestDelete request = new OperationRequestDelete(favorite.getRemoteId());
                                 requestsBulkDelete.add(request);
                                 data.deleteMap.put(request, favorite);
                             }

                             data.request = new FavoritesRequest(requestsBulkCreate, requestsBulkDelete);
                             return data;
                         })
                         .filter((Predicate<Changes>) changes -> !changes.createMap.isEmpty() || !changes.deleteMap.isEmpty())
                         .flatMapCompletable(changes -> apiClient.sync(changes.request)
                                                .flatMapCompletable(response -> {
                                                    final List<io.reactivex.Completable> updates = new ArrayList<>();

                                                    final List<FavoriteRequestCreate> createRequests = changes.request.getCreates();
                                                    final List<OperationResponseCreate> createResponses = response.getCreates();
                                                    // Responses are matched to requests by position:
                                                    // response i belongs to create request i. The loop
                                                    // runs over the responses' size, and a null server
                                                    // id leaves that favorite unmarked.
                                                    for (int i = 0; i < createResponses.size(); i++) {
                                                        final FavoriteRequestCreate request = createRequests.get(i);
                                                        final OperationResponseCreate responseCreate = createResponses.get(i);
                                                        final String serverId = responseCreate.getId();
                                                        if (serverId != null) {
                                                            updates.add(favoritesRepo.markCreated(changes.createMap.get(request),
                                                                                                  serverId));
                                                        }
                                                    }

                                                    final List<OperationRequestDelete> deleteRequests = changes.request.getDeletes();
                                                    final List<OperationResponseDelete> deleteResponses = response.getDeletes();
                                                    // Same positional matching as the creates, for the
                                                    // delete list.
                                                    for (int i = 0; i < deleteResponses.size(); i++) {
                                                        final OperationRequestDelete request = deleteRequests.get(i);
                                                        final OperationResponseDelete responseDelete = deleteResponses.get(i);
                                                        final String serverId = responseDelete.getId();
                                                        if (serverId != null) {
                                                            updates.add(favoritesRepo.markDeleted(changes.deleteMap.get(request),
                                                                                                  serverId));
                                                        }
                                                    }

                                                    // All marks are applied together in one database
                                                    // batch.
                                                    return database.applyBatch(updates);
                                                }))
                         .andThen(downloadFavorites(eventId))
                         .onErrorComplete((Predicate<Throwable>) error -> true);
    }

    /**
     * Brings the favorites the server has for the device, such as ones set before the app was
     * installed again, after this device's own changes have been sent.
     */
    private io.reactivex.Completable downloadFavorites(final long eventId) {
        // An error here is caught by the onErrorComplete in syncFavorites, like a failed upload.
        return apiClient.getFavorites(eventId, userId)
                        .flatMapCompletable(favorites -> database.applyBatch(
                                Collections.singletonList(favoritesRepo.saveServerFavorites(eventId, userId, favorites))));
    }

    private static FavoriteRequestCreate.Type toRequestType(Favorite.EntityType type) {
        // Any other EntityType value falls through to null, which syncFavorites skips.
        switch (type) {
            case ATTENDEE:
                return FavoriteRequestCreate.Type.ATTENDEE;
            case SESSION:
                return FavoriteRequestCreate.Type.SESSION;
        }
        return null;
    }

    /**
     * Carries the bulk request, plus maps from each create and delete request back to its local
     * Favorite for the response step.
     */
    private static class Changes {

        FavoritesRequest request;

        Map<FavoriteRequestCreate, Favorite> createMap = new HashMap<>();
        Map<OperationRequestDelete, Favorite> deleteMap = new HashMap<>();
    }
}
