package com.allenex.eventicious.ui.events;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.ui.events.adapter.item.EventItem;
import com.allenex.openplant1.mercurydevelios.R;
import com.minyushov.android.adapter2recyclerx.DiffUtil;
import com.minyushov.android.adapter2recyclerx.ItemDiffCallback;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Shows the stored events, grouped as on now, to come and over, and loads them anew from the
 * server on each attach and reload. A failed load shows the error only while there is nothing to
 * show.
 */
final class EventsPresenter implements EventsContract.EventsPresenter {
    private final EventsContract.Model model;
    private final EventsContract.Router router;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private EventsContract.EventsContractView view;
    private List<RecyclerItem> items = Collections.emptyList();
    private boolean loading;

    EventsPresenter(EventsContract.Model model, EventsContract.Router router) {
        this.model = model;
        this.router = router;
    }

    @Override
    public void attachView(EventsContract.EventsContractView view) {
        this.view = view;
        // A new view starts empty, so the first list is shown anew rather than diffed.
        items = Collections.emptyList();

        view.setColor(model.getColor());

        disposables.add(model.observeEvents()
                .map(EventsPresenter::toItems)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showItems));

        reload();
    }

    @Override
    public void detachView() {
        disposables.clear();
        view = null;
    }

    @Override
    public void reload() {
        loading = true;
        view.hideError();
        view.hideEmptyView();
        view.showProgress();

        disposables.add(model.loadEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onLoaded(false), error -> onLoaded(true)));
    }

    @Override
    public void openSearch() {
        disposables.add(view.showSearchView().subscribe());
    }

    @Override
    public void closeSearch() {
        disposables.add(view.hideSearchView().subscribe());
    }

    @Override
    public void openEvent(EventInfo event) {
        router.openEvent(event);
    }

    private void onLoaded(boolean failed) {
        loading = false;
        view.hideProgress();

        if (items.isEmpty()) {
            if (failed) {
                view.showError(R.string.events_error);
            } else {
                view.showEmptyView();
            }
        }
    }

    private void showItems(List<RecyclerItem> newItems) {
        if (newItems.isEmpty()) {
            view.hideEvents();
            // While a load runs the empty view waits for its end.
            if (!loading) {
                view.showEmptyView();
            }
        } else {
            view.hideEmptyView();
            view.hideError();
            view.showEvents(newItems, items.isEmpty()
                    ? null
                    : DiffUtil.calculateDiff(new ItemDiffCallback(items, newItems), true));
        }
        items = newItems;
    }

    /**
     * Events on now come first, then those to come, then those announced, then those over; within a group the order
     * stays as given. Events without a status are left out.
     */
    static List<RecyclerItem> toItems(List<EventInfo> events) {
        final List<RecyclerItem> items = new ArrayList<>(events.size());
        for (EventInfo.Status status : new EventInfo.Status[]{
                EventInfo.Status.IN_PROGRESS, EventInfo.Status.NOT_STARTED, EventInfo.Status.ANNOUNCED, EventInfo.Status.ENDED}) {
            for (EventInfo event : events) {
                if (event.getStatus() == status) {
                    items.add(new EventItem(event));
                }
            }
        }
        return items;
    }
}
