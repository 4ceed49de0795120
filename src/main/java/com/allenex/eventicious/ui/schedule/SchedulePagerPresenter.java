/*
 * Pager presenter for a schedule component. Once a view attaches, it listens to the event source
 * and, for each distinct component, rebuilds the tab list as a sessions tab followed by a
 * favourites tab, delivered on the main thread. The subscription lasts from attachView until
 * detachView.
 */
package com.allenex.eventicious.ui.schedule;

import android.content.Context;

import com.allenex.eventicious.ui.pager.PagerContract;
import com.allenex.eventicious.ui.pager.PagerPresenter;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.schedule.favorites.FavoritesTab;
import com.allenex.eventicious.ui.schedule.sessions.SessionsTabFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;

/**
 * The tabs of a schedule component: its sessions, then the user's favourite sessions.
 */
final class SchedulePagerPresenter extends PagerPresenter {

    private final CompositeDisposable disposables = new CompositeDisposable();

    SchedulePagerPresenter(Context context, PagerContract.EventSource eventSource, PagerContract.Navigator navigator) {
        super(context, eventSource, navigator);
    }

    @Override
    public void attachView(PagerContract.View2 view) {
        super.attachView(view);

        // distinctUntilChanged skips the rebuild when the source emits an equal component again,
        // so the existing tabs are not recreated.
        disposables.add(getEventSource().getEvents()
                .distinctUntilChanged()
                .map(component -> Arrays.<Tab>asList(new SessionsTabFactory(component), new FavoritesTab(component)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateTabs));
    }

    @Override
    public void detachView() {
        super.detachView();
        // clear rather than dispose, so the same composite accepts a new subscription on a later
        // attachView.
        disposables.clear();
    }
}
