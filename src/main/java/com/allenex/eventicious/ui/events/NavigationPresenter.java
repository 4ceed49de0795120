/*
 * Turns the view's stream of typed text into result rows: it trims the text, waits for a pause,
 * drops repeats, searches through the model and shows the rows on the main thread. The one
 * subscription lives in a CompositeDisposable from attachView until detachView. Picked events go
 * straight to the router.
 */
package com.allenex.eventicious.ui.events;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.ui.events.adapter.item.EventItem;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Searches the events by the text typed into the search view, once typing pauses, and opens the
 * event picked from the results. Blank text shows no results; a failed search shows none either.
 */
final class NavigationPresenter implements SearchContract.SearchPresenter {
    /**
     * Debounce window: the text must stay unchanged this long before a search starts.
     */
    private static final long QUERY_DELAY_MS = 300;

    private final SearchContract.Model model;
    private final EventsContract.Router router;
    private final CompositeDisposable disposables = new CompositeDisposable();

    NavigationPresenter(SearchContract.Model model, EventsContract.Router router) {
        this.model = model;
        this.router = router;
    }

    @Override
    public void attachView(SearchContract.SearchContractView view) {
        // Trimming before debounce and distinctUntilChanged makes "abc" and "abc " one query, so
        // no second search runs; switchMapSingle drops a running search when newer text arrives,
        // so older results never replace newer ones.
        disposables.add(view.queryChanges()
                .map(String::trim)
                .debounce(QUERY_DELAY_MS, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMapSingle(this::search)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showResults));
    }

    @Override
    public void detachView() {
        // clear, unlike dispose, leaves the composite usable, so a later attachView can subscribe
        // again.
        disposables.clear();
    }

    @Override
    public void openEvent(EventInfo event) {
        router.openEvent(event);
    }

    private Single<List<RecyclerItem>> search(String text) {
        // Whitespace-only text trims to "" and gives an empty list without asking the model, for
        // example "   " becomes "".
        if (text.isEmpty()) {
            return Single.just(Collections.emptyList());
        }
        // The error is swallowed inside this inner Single, so the outer query stream stays
        // subscribed and later typing still searches.
        return model.searchEvents(text)
                .map(NavigationPresenter::toItems)
                .onErrorReturnItem(Collections.emptyList());
    }

    /**
     * Keeps the model's order, one EventItem per event.
     */
    private static List<RecyclerItem> toItems(List<EventInfo> events) {
        final List<RecyclerItem> items = new ArrayList<>(events.size());
        for (EventInfo event : events) {
            items.add(new EventItem(event));
        }
        return items;
    }
}
