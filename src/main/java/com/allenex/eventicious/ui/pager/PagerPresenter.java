/*
 * Pager presenter that forwards navigation clicks, back presses and search to its Navigator, and
 * lets subclasses push a tab list to the attached view through updateTabs. With exactly one tab
 * the tab strip is hidden and that tab's badge stream becomes the toolbar title. With no tabs the
 * title is hidden as well, and with several tabs the strip is shown and the title hidden.
 * Subscriptions live in one CompositeDisposable that is cleared on each update and on detach.
 */
package com.allenex.eventicious.ui.pager;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.List;

/**
 * {@link PagerContract.Presenter} implementation with the ability to retrieve tabs.
 */
public class PagerPresenter implements PagerContract.Presenter {

    /**
     * Holds at most one subscription, the title stream started by updateTabs.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private final Context context;
    private final PagerContract.EventSource eventSource;
    private final PagerContract.Navigator navigator;

    private PagerContract.View2 view;

    public PagerPresenter(Context context,
                          PagerContract.EventSource eventSource,
                          PagerContract.Navigator navigator) {
        this.context = context;
        this.eventSource = eventSource;
        this.navigator = navigator;
    }

    @Override
    public void attachView(PagerContract.View2 view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        disposables.clear();
        view = null;
    }

    @Override
    public void onNavigationClick() {
        navigator.navigateUp();
    }

    @Override
    public boolean onBackPressed() {
        return navigator.handleBack();
    }

    @Override
    public void onSearchClicked() {
        navigator.openSearch();
    }

    protected PagerContract.EventSource getEventSource() {
        return eventSource;
    }

    protected void updateTabs(List<Tab> tabs) {
        // Tabs pushed while no view is attached are dropped, not kept for a later attachView.
        if (view == null) {
            return;
        }

        view.setTabs(tabs);

        // Disposes the previous title subscription, so a title from an earlier tab list cannot
        // overwrite the state set below.
        disposables.clear();

        if (tabs.size() <= 1) {
            view.hideTabLayout();

            if (tabs.isEmpty()) {
                view.hideTitle();
            } else {
                // Example: a single tab whose badge emits "3" sets the toolbar title to 3 on the
                // main thread, and each later emission replaces it until the next update or
                // detach.
                disposables.add(Single.just(tabs.get(0))
                        .flatMapObservable(t -> t.getBadgeSource(context).getBadge())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> view.showTitle(s)));
            }
        } else {
            view.showTabLayout();
            view.hideTitle();
        }
    }
}
