/*
 * Drives the indoor map screen. loadMaps subscribes to the repository's map list stream, keeps or
 * chooses the selected map, and pushes each list into a behavior relay so openSelector can read
 * the latest one. Image loading runs through one replaceable subscription, so only the newest
 * request can reach the view. Each view call is guarded by a null check because results may arrive
 * after detachView. The selected map and the failure flag outlive detach, so reattaching restores
 * the last selection.
 */
package com.allenex.eventicious.ui.map.indoor;

import com.allenex.eventicious.db.EventDatabase2.PhotoRepository.IndoorMap;
import com.allenex.eventicious.ui.map.indoor.IndoorMapContract.MapDisplay;
import com.allenex.eventicious.ui.map.indoor.IndoorMapContract.MapRepository;
import com.allenex.eventicious.ui.map.indoor.IndoorMapContract.Presenter;

import io.reactivex.functions.Consumer;

import java.util.List;

final class IndoorMapPresenter implements Presenter {

    private final MapRepository repository;

    /**
     * Holds the latest map list. openSelector takes its first element, which is the cached list
     * or, before any list has arrived, the next one.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<List<IndoorMap>> mapsRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();

    private MapDisplay view;

    private io.reactivex.disposables.Disposable loadSubscription;

    /**
     * Replaced by selectMap and by each new list; kept across detach so attachView can restore the
     * image and name.
     */
    private IndoorMap selectedMap = null;

    /**
     * Set only when the list stream errors, so retry reloads the list even while a map is still
     * selected.
     */
    private boolean mapsFailed = false;

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    IndoorMapPresenter(final MapRepository repository) {
        this.repository = repository;
    }

    @Override
    public void attachView(final MapDisplay view) {
        this.view = view;

        // Restores the previous selection at once; loadMaps then keeps it if its id is still in
        // the new list.
        if (selectedMap != null) {
            loadMapImage(selectedMap);
            view.setSelectedMapName(selectedMap.getName());
        }

        loadMaps();
    }

    @Override
    public void detachView() {
        // clear rather than dispose keeps the composite usable for the next attach; the image load
        // is held outside it and is disposed separately.
        disposables.clear();

        if (loadSubscription != null) {
            loadSubscription.dispose();
        }

        view = null;
    }

    @Override
    public void openSelector() {
        disposables.add(mapsRelay.firstElement()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(maps -> {

                    // With one map or none the selector is pointless, matching the enabled state
                    // set in loadMaps.
                    if (view != null && maps.size() > 1) {
                        view.showSelector(maps);
                    }
                }));
    }

    @Override
    public void selectMap(final IndoorMap map) {

        // Same id and same image url means only the name can differ, so the image is not reloaded.
        // Otherwise the new image loads, or, with no view attached, only the selection is stored
        // for the next attach.
        if (selectedMap != null && selectedMap.getId().equals(map.getId()) && selectedMap.getImageUrl().equals(map.getImageUrl())) {

            if (!selectedMap.getName().equals(map.getName())) {

                if (view != null) {
                    view.setSelectedMapName(map.getName());
                }

                selectedMap = map;
            }
        } else {

            if (view != null) {
                loadMapImage(map);
                view.setSelectedMapName(map.getName());
            }

            selectedMap = map;
        }
    }

    private void loadMaps() {
        // Drops the previous list subscription and any pending selector read, so a retry does not
        // stack subscriptions.
        disposables.clear();
        mapsFailed = false;

        disposables.add(repository.getMaps()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext((Consumer<List<IndoorMap>>) maps -> {

                    if (view != null) {
                        view.setSelectorEnabled(maps.size() > 1);
                    }

                    // Keep the selected map if it is still present, refreshing its image and name
                    for (final IndoorMap map : maps) {

                        // Example: selected id A with url U1, new list holds A with url U2: the
                        // image reloads from U2, and the return skips the fallback to the first
                        // map.
                        if (selectedMap != null && selectedMap.getId().equals(map.getId())) {

                            if (!selectedMap.getImageUrl().equals(map.getImageUrl())) {
                                loadMapImage(map);
                            }

                            if (!selectedMap.getName().equals(map.getName())) {

                                if (view != null) {
                                    view.setSelectedMapName(map.getName());
                                }
                            }

                            selectedMap = map;

                            return;
                        }
                    }

                    // The selected map is gone or none was selected, so the first map is used; an
                    // empty list is reported as a maps error.
                    selectedMap = maps.isEmpty() ? null : maps.get(0);

                    if (selectedMap == null) {
                        notifyMapsError();
                    } else if (view != null) {
                        loadMapImage(selectedMap);
                        view.setSelectedMapName(selectedMap.getName());
                    }
                })
                .subscribe(mapsRelay, (Consumer<Throwable>) throwable -> { mapsFailed = true; notifyMapsError(); }));
    }

    @Override
    public void retry() {

        // A selected map has its image loaded again. If there is none, or the list itself
        // failed, the list is loaded again.
        if (selectedMap != null) {
            loadMapImage(selectedMap);

            if (view != null) {
                view.setSelectedMapName(selectedMap.getName());
            }
        }

        if (selectedMap == null || mapsFailed) {
            loadMaps();
        }
    }

    private void notifyMapsError() {

        if (view != null) {
            view.showMapsError();
        }
    }

    private void notifyImageError() {

        if (view != null) {
            view.showImageError();
        }
    }

    /**
     * Shows progress, cancels any earlier image load and starts a new one; a failure shows the
     * image error panel, whose tap leads back to retry.
     */
    private void loadMapImage(final IndoorMap map) {

        if (view != null) {
            view.showProgress();
        }

        if (loadSubscription != null) {
            loadSubscription.dispose();
        }

        loadSubscription = repository.resolveMapImage(map.getImageUrl())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) imageUrl -> {

                    if (view != null) {
                        view.setSelectedMapImage(imageUrl);
                    }
                }, (Consumer<Throwable>) throwable -> notifyImageError());
    }
}
