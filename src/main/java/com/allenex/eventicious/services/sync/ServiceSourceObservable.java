/*
 * Saves the request's settings for its event id and locale through SettingsStorage. saveSettings
 * is called in the constructor, and the Completable it returns is subscribed each time this one
 * is.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.services.components.EventServices;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;

final class ServiceSourceObservable extends Completable {
    private final Completable source;

    private ServiceSourceObservable(EventServices.SettingsStorage storage, LoadParams params) {
        source = storage.saveSettings(
                params.request.target.key.eventId,
                params.request.target.locale,
                params.request.settings);
    }

    @Override
    protected void subscribeActual(final CompletableObserver observer) {
        source.subscribe(observer);
    }

    static ServiceSourceObservable create(EventServices.SettingsStorage storage, LoadParams params) {
        return new ServiceSourceObservable(storage, params);
    }
}
