/*
 * Pager presenter for the attendees screen that rebuilds its two tabs whenever the subtitle of the
 * current event changes. It subscribes to the event source on attach and drops the subscription on
 * detach.
 */
package com.allenex.eventicious.ui.attendees;

import android.content.Context;

import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.ui.attendees.list.AttendeesListItem;
import com.allenex.eventicious.ui.attendees.results.SearchResultItem;
import com.allenex.eventicious.ui.pager.PagerContract;
import com.allenex.eventicious.ui.pager.PagerPresenter;

import io.reactivex.functions.Function;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

final class AttendeesPresenter extends PagerPresenter {
    private final CompositeDisposable disposables = new CompositeDisposable();

    AttendeesPresenter(final Context context,
                       final PagerContract.EventSource eventSource,
                       final PagerContract.Navigator navigator) {
        super(context, eventSource, navigator);
    }

    @Override
    public void attachView(final PagerContract.View2 view) {
        super.attachView(view);

        // Each event is reduced to its subtitle, and distinctUntilChanged skips repeats; for
        // example, subtitles "A", "A", "B" produce two tab updates, not three.
        disposables.add(getEventSource().getEvents()
                .map((Function<EventComponent, String>) EventComponent::getSubtitle)
                .distinctUntilChanged()
                .map(event -> {
                    // Both tab items are built from the subtitle string, not from the event
                    // itself, because the first map replaced the event with its subtitle.
                    final List items = new ArrayList<>(2);
                    items.add(new AttendeesListItem(event));
                    items.add(new SearchResultItem(event));
                    return items;
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateTabs)
        );
    }

    @Override
    public void detachView() {
        super.detachView();

        // clear() disposes the current subscription but keeps the container usable, so a later
        // attachView can add a new subscription.
        disposables.clear();
    }
}
