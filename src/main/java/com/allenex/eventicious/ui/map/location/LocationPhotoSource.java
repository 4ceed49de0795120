/*
 * Photo data source for the location map screen. getPlaceholder emits the URL the source was built
 * with, so the view can show it at once. fetchPhoto follows the current event and emits the stored
 * URL for the fixed photo id, each time only after that URL has been downloaded.
 */
package com.allenex.eventicious.ui.map.location;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.PhotoEntity;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.sync.UrlDownloadObservable;
import com.allenex.eventicious.ui.photo.PhotoContract;

import io.reactivex.Observable;

final class LocationPhotoSource implements PhotoContract.PhotoDataSource {

    private final EventServices.EventManager eventSource;
    private final EventDatabase2.PhotoRepository photoRepository;
    private final AdvertisementResolver settings;
    private final AssetFileProvider sessionStore;
    private final long photoId;
    private final String photoUrl;

    LocationPhotoSource(EventServices.EventManager eventSource, EventDatabase2.PhotoRepository photoRepository, AdvertisementResolver settings, AssetFileProvider sessionStore, long photoId, String photoUrl) {
        this.eventSource = eventSource;
        this.photoRepository = photoRepository;
        this.settings = settings;
        this.sessionStore = sessionStore;
        this.photoId = photoId;
        this.photoUrl = photoUrl;
    }

    @Override
    public Observable<String> getPlaceholder() {
        // Emits the constructor URL once, with no lookup.
        return Observable.just(photoUrl);
    }

    @Override
    public Observable<String> fetchPhoto() {
        // switchMap drops the previous repository query whenever a new event arrives, so only the
        // newest event's photo is tracked. distinctUntilChanged stops a re-emitted identical URL
        // from being downloaded again. Each URL is emitted only after its download Completable
        // finishes, so an error from the download reaches the subscriber in place of the URL.
        return eventSource.observeEvent()
                .map(EventServices.EventData::getId)
                .switchMap(id -> photoRepository.getPhoto(id, photoId))
                .map(PhotoEntity::getUrl)
                .distinctUntilChanged()
                .switchMap(url -> UrlDownloadObservable.create(url, settings, sessionStore).andThen(Observable.just(url)));
    }

}
