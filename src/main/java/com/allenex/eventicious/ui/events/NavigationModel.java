/*
 * Wraps the membership store's event search as the search model and moves the query onto the
 * RxJava io scheduler.
 */
package com.allenex.eventicious.ui.events;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventInfo;

import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Searches the stored events by title.
 */
final class NavigationModel implements SearchContract.Model {
    /**
     * Taken once from the app database when the model is built and reused for every search.
     */
    private final EventDatabase2.MembershipStore store;

    NavigationModel(App.AppComponent appComponent) {
        this.store = appComponent.getDatabase().membershipStore();
    }

    @Override
    public Single<List<EventInfo>> searchEvents(String text) {
        // The language is read at each call, so a default-locale change between searches applies
        // to the next query, for example "en".
        return store.searchEvents(-1L, Locale.getDefault().getLanguage(), text)
                .subscribeOn(Schedulers.io());
    }
}
