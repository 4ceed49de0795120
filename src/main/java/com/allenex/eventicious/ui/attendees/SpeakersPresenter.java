/*
 * While a view is attached, turns each new component subtitle from the event source into two tabs,
 * all speakers then favourite speakers, and hands them to updateTabs on the main thread.
 * attachView and detachView must come in pairs: detach clears the subscription that attach adds.
 */
package com.allenex.eventicious.ui.attendees;

import android.content.Context;

import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.ui.attendees.list.FavoriteSpeakersItem;
import com.allenex.eventicious.ui.attendees.list.SpeakersListItem;
import com.allenex.eventicious.ui.pager.PagerContract;
import com.allenex.eventicious.ui.pager.PagerPresenter;
import com.allenex.eventicious.ui.pager.Tab;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;

/**
 * Builds the speakers tab and the favourite speakers tab for each component the event source gives.
 */
final class SpeakersPresenter extends PagerPresenter {
    private final CompositeDisposable disposables = new CompositeDisposable();

    SpeakersPresenter(final Context context,
                      final PagerContract.EventSource eventSource,
                      final PagerContract.Navigator navigator) {
        super(context, eventSource, navigator);
    }

    @Override
    public void attachView(final PagerContract.View2 view) {
        super.attachView(view);
        // distinctUntilChanged skips rebuilding the tabs when the source emits the same subtitle
        // again, for example on a settings refresh of the same event.
        disposables.add(getEventSource().getEvents()
                .map(EventComponent::getSubtitle)
                .distinctUntilChanged()
                .map(component -> Arrays.<Tab>asList(new SpeakersListItem(component), new FavoriteSpeakersItem(component)))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateTabs));
    }

    @Override
    public void detachView() {
        super.detachView();
        // clear, not dispose, so the composite still accepts the subscription added by the next
        // attachView.
        disposables.clear();
    }
}
