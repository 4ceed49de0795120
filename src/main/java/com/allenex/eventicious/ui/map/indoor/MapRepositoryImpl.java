package com.allenex.eventicious.ui.map.indoor;

import com.allenex.eventicious.db.EventDatabase2.PhotoRepository;
import com.allenex.eventicious.db.EventDatabase2.PhotoRepository.IndoorMap;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.EventServices.EventManager;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.storage.AssetFileProvider;
import com.allenex.eventicious.services.sync.UrlDownloadObservable;
import com.allenex.eventicious.ui.map.indoor.IndoorMapContract.MapRepository;

import io.reactivex.b.h;
import io.reactivex.l;
import io.reactivex.o;
import io.reactivex.s;

import java.util.List;

/**
 * Supplies the indoor maps from the observed event and downloads map images on request.
 */
final class MapRepositoryImpl implements MapRepository {

    private final EventManager eventStore;

    private final PhotoRepository mapsDao;

    private final AdvertisementResolver imageCache;

    private final AssetFileProvider storage;

    /**
     * The image cache and storage are used only by the image download.
     */
    MapRepositoryImpl(final EventManager eventStore, final PhotoRepository mapsDao,
                      final AdvertisementResolver imageCache, final AssetFileProvider storage) {
        this.eventStore = eventStore;
        this.mapsDao = mapsDao;
        this.imageCache = imageCache;
        this.storage = storage;
    }

    @Override
    public l<List<IndoorMap>> getMaps() {
        // The maps list is rebuilt from the components of each event emitted by the event manager.
        return eventStore.observeEvent()
                .b((h<EventServices.Event, o<? extends List<IndoorMap>>>) e -> mapsDao.toIndoorMaps(e.getComponents()));
    }

    @Override
    public s<String> resolveMapImage(final String url) {
        // Emits the url itself once the download has finished
        return UrlDownloadObservable.create(url, imageCache, storage).a(s.a(url));
    }
}
