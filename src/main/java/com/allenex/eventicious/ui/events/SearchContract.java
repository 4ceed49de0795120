package com.allenex.eventicious.ui.events;

import com.allenex.eventicious.db.entities.EventInfo;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The search over the events list: events whose titles hold the typed text.
 */
interface SearchContract {

    interface SearchContractView {

        /**
         * Emits the search text as typed.
         */
        Observable<String> queryChanges();

        void showResults(List<RecyclerItem> items);
    }

    interface SearchPresenter {

        void attachView(SearchContractView view);

        void detachView();

        void openEvent(EventInfo event);
    }

    interface Model {

        Single<List<EventInfo>> searchEvents(String text);
    }
}
