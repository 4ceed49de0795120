package com.allenex.eventicious.ui.events;

import android.support.annotation.StringRes;

import com.allenex.eventicious.db.entities.EventInfo;
import com.minyushov.android.adapter2recyclerx.DiffUtil;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * The events list screen: the events the app can open, grouped by whether they are on now, to come
 * or over, and a search over them.
 */
interface EventsContract {

    interface EventsContractView {

        void setColor(int color);

        void showProgress();

        void hideProgress();

        /**
         * @param preUpdateAction the changes from the list shown before, or null to show the list
         *                        anew
         */
        void showEvents(List<RecyclerItem> items, DiffUtil.DiffResult preUpdateAction);

        void hideEvents();

        void showEmptyView();

        void hideEmptyView();

        void showError(@StringRes int message);

        void hideError();

        Completable showSearchView();

        Completable hideSearchView();
    }

    interface EventsPresenter {

        void attachView(EventsContractView view);

        void detachView();

        void reload();

        void openSearch();

        void closeSearch();

        void openEvent(EventInfo event);
    }

    interface Model {

        /**
         * The background colour of the screen.
         */
        int getColor();

        /**
         * Emits the stored events at once, then again each time they are stored anew.
         */
        Observable<List<EventInfo>> observeEvents();

        /**
         * Fetches the events from the server and stores them.
         */
        Completable loadEvents();
    }

    interface Router {

        void openEvent(EventInfo event);
    }
}
