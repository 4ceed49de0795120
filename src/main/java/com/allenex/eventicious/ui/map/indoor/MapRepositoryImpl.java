/*
 * Backs the indoor map presenter with event data and downloads. getMaps converts the components of
 * every emitted event into a list of indoor maps through the photo repository. resolveMapImage
 * runs a download of the url using the image cache and asset provider, then emits the same url, so
 * the display loads it only after the download completes and a failed download reaches the
 * presenter as an error.
 */
package com.allenex.eventicious.ui.map.indoor;

import com.allenex.eventicious.db.EventDatabase2.PhotoRepository;
import com.allenex.eventicious.db.EventDatabase2.PhotoRepository.IndoorMap;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.EventServices.EventManager;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.sync.UrlDownloadObservable;
import com.allenex.eventicious.ui.map.indoor.IndoorMapContract.MapRepository;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.List;

final class MapRepositoryImpl implements MapRepository {

    private final EventManager eventStore;

    private final PhotoRepository mapsDao;

    private final AdvertisementResolver imageCache;

    private final AssetFileProvider storage;

    MapRepositoryImpl(final EventManager eventStore, final PhotoRepository mapsDao,
                      final AdvertisementResolver imageCache, final AssetFileProvider storage) {
        this.eventStore = eventStore;
        this.mapsDao = mapsDao;
        this.imageCache = imageCache;
        this.storage = storage;
    }

    @Override
    public Observable<List<IndoorMap>> getMaps() {
        return eventStore.observeEvent()
                .flatMap((Function<EventServices.EventData, ObservableSource<? extends List<IndoorMap>>>) e -> mapsDao.toIndoorMaps(e.getComponents()));
    }

    @Override
    public Single<String> resolveMapImage(final String url) {
        // Emits the url itself once the download has finished
        return UrlDownloadObservable.create(url, imageCache, storage).andThen(Single.just(url));
    }
}
