package com.allenex.eventicious.ui.events;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventInfo;
import com.jakewharton.rxrelay2.PublishRelay;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The events of the platform: those stored on the device, and a load of the list from the server
 * that replaces them. Each finished load makes the stored list emit again.
 */
final class EventsModel implements EventsContract.Model {
    private final int color;
    private final BundleApi.Client api;
    private final EventDatabase2.MembershipStore store;
    private final PublishRelay<Boolean> saved = PublishRelay.create();

    EventsModel(App.AppComponent appComponent) {
        this.color = appComponent.getConfig().getApplication().getColor().getColor();
        this.api = appComponent.getApiComponent();
        this.store = appComponent.getDatabase().membershipStore();
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public Observable<List<EventInfo>> observeEvents() {
        return saved.startWith(true)
                .switchMapSingle(signal -> store.getAllEvents())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Completable loadEvents() {
        return api.getEvents()
                .flatMapCompletable(store::saveEvents)
                .doOnComplete(() -> saved.accept(true))
                .subscribeOn(Schedulers.io());
    }
}
