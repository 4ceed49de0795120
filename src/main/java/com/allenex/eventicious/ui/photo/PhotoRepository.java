/*
 * Supplies the photo screen's data. The placeholder address is emitted exactly as given.
 * fetchPhoto runs the UrlDownloadObservable step for photoKey and emits photoKey itself only after
 * that step completes.
 */
package com.allenex.eventicious.ui.photo;

import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.sync.UrlDownloadObservable;
import com.allenex.eventicious.ui.photo.PhotoContract.PhotoDataSource;

import io.reactivex.Observable;

final class PhotoRepository implements PhotoDataSource {
    private final AdvertisementResolver storage;
    private final AssetFileProvider api;
    private final String placeholderUrl;
    private final String photoKey;

    PhotoRepository(AdvertisementResolver storage, AssetFileProvider api, String placeholderUrl,
                    String photoKey) {
        this.storage = storage;
        this.api = api;
        this.placeholderUrl = placeholderUrl;
        this.photoKey = photoKey;
    }

    @Override
    public Observable<String> getPlaceholder() {
        return Observable.just(placeholderUrl);
    }

    @Override
    public Observable<String> fetchPhoto() {
        // andThen subscribes to the single emission only on completion. A download error ends the
        // stream without any path, and the presenter treats that as a failed load.
        return UrlDownloadObservable.create(photoKey, storage, api)
                .andThen(Observable.just(photoKey));
    }
}
