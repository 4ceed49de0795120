/*
 * Connects a source of menu items to an options view: attach feeds the source into a relay that
 * holds the latest list, and that relay shows or hides the view and supplies the popup when
 * openMenu is called. detach drops the view and ends all subscriptions, so attach can run again.
 * Handling of a chosen item is left to subclasses.
 */
package com.allenex.eventicious.ui.common.options;

import android.support.annotation.NonNull;

import com.jakewharton.rxrelay2.Relay;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

import static io.reactivex.android.schedulers.AndroidSchedulers.mainThread;

public abstract class OptionsMenuPresenter implements EditProfilePresenterContract {
    private final ProfileDataSource menuSource;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * BehaviorRelay replays the latest list to each new subscriber, so openMenu needs no new
     * request to the source.
     */
    private final Relay<List<OptionsMenuItem>> menuItems = com.jakewharton.rxrelay2.BehaviorRelay.create();

    private ProfileRouterContract view;

    public OptionsMenuPresenter(@NonNull ProfileDataSource menuSource) {
        this.menuSource = menuSource;
    }

    protected ProfileRouterContract getView() {
        return view;
    }

    @Override
    public void attach(@NonNull ProfileRouterContract view) {
        this.view = view;

        disposables.add(menuSource.observeMenuItems()
                .subscribe(menuItems));
        disposables.add(menuItems
                .observeOn(mainThread())
                .subscribe(items -> {
                    // An empty list hides the whole button, and any item shows it.
                    if (items.isEmpty()) {
                        view.hide();
                    } else {
                        view.show();
                    }
                }));
    }

    @Override
    public void detach() {
        if (view != null) {
            view.hideMenu();
            view = null;
        }
        disposables.clear();
    }

    @Override
    public void openMenu() {
        if (view != null) {
            // Takes the cached list, or the first one to arrive, then ends its subscription.
            disposables.add(menuItems.firstOrError()
                    .observeOn(mainThread())
                    .subscribe(items -> {
                        // Checked again because detach may run before the list arrives on the main
                        // thread.
                        if (view != null) {
                            view.showMenu(items);
                        }
                    }));
        }
    }
}
