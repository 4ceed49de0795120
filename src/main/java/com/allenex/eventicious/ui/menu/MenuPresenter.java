/*
 * Presenter for the menu. It streams menu states from the model to the view, keeps the item the
 * user selected and routes that item to a component, the special screen or closing. A behavior
 * relay holds whether a selection exists and drives the view's close control. The relay is set
 * true on each selection and set again on each new menu state, depending on whether the selected
 * item is still in the list. Profile, web and chat route components first check login and, when
 * the user is not signed in, start authorization at a level chosen by type. All subscriptions
 * share one CompositeDisposable, which attach clears and refills and detach clears.
 */
package com.allenex.eventicious.ui.menu;

import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.services.components.ChatRoute;
import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.services.components.ProfileRoute;
import com.allenex.eventicious.services.components.WebRoute;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.menu.items.ComponentItem;
import com.allenex.eventicious.ui.menu.items.MenuItemFactory;

import java.util.Objects;

final class MenuPresenter implements MenuContract.MenuPresenterContract {

    private final MenuContract.MenuModel model;
    private final MenuContract.MenuRouter router;

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Holds the last selection flag, so a view that attaches later gets it at once;
     * distinctUntilChanged downstream drops repeated values.
     */
    private final com.jakewharton.rxrelay2.Relay<Boolean> selectionRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();

    private MenuContract.MenuViewContract view;

    private RecyclerItem selectedItem;
    /**
     * Set once a special item is chosen and never reset in this class, so every later selection is
     * ignored for this presenter's lifetime.
     */
    private boolean selectionLocked = false;

    MenuPresenter(MenuContract.MenuModel model, MenuContract.MenuRouter router) {
        this.model = model;
        this.router = router;
    }

    @Override
    public void onClose() {
        // Close routes the current selection again and does not dismiss directly; with nothing
        // selected it does nothing.
        if (selectedItem != null) {
            routeItem(selectedItem);
        }
    }

    @Override
    public void attach(final MenuContract.MenuViewContract view) {
        this.view = view;

        // Clearing first keeps repeated attach calls, made by MenuView on window attach and again
        // on appearing, from stacking subscriptions.
        disposables.clear();

        disposables.add(model.observeMenu()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(menuState -> {
                    if (selectedItem != null) {
                        for (RecyclerItem menuItem : menuState.items) {
                            // A selected component still counts as present when an item with the
                            // same subtitle exists, so rebuilt items keep the selection; other
                            // items must be equal. Because equals is called on it, the selected
                            // component's subtitle must not be null here.
                            if (((selectedItem instanceof ComponentItem && menuItem instanceof ComponentItem) && (((ComponentItem) selectedItem).component.getSubtitle().equals(((ComponentItem) menuItem).component.getSubtitle()))) || (Objects.equals(selectedItem, menuItem))) {
                                selectionRelay.accept(true);
                                return;
                            }
                        }
                    }
                    // When nothing was selected, or the selected item is gone from the new list,
                    // the selection is dropped and the close control is hidden.
                    selectedItem = null;
                    selectionRelay.accept(false);
                })
                .subscribe((state) -> render(state), (throwable) -> com.allenex.eventicious.logging.Logger.error("MenuPresenter", throwable)));

        // view::setCloseable captures the view passed to this call, not the field, so only
        // clearing the disposables stops updates to it.
        disposables.add(selectionRelay
                .distinctUntilChanged()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(view::setCloseable));
    }

    @Override
    public void detach() {
        view = null;

        disposables.clear();
    }

    @Override
    public void refresh() {
        // Refresh only records an analytics event; the menu data itself comes from observeMenu.
        model.getTracker().trackRefresh();
    }

    @Override
    public void selectItem(RecyclerItem item) {
        if (selectionLocked) {
            return;
        }

        if (item instanceof ComponentItem) {
            model.getTracker().trackComponentSelected(((ComponentItem) item).component.getName());
        }

        selectedItem = item;
        // The view's close control shows as soon as anything is selected.
        selectionRelay.accept(true);

        if (view != null) {
            view.setItemSelected(selectedItem);
        }

        routeItem(selectedItem);
        // The lock is set after routing, so the special item itself is still routed once.
        if (MenuItemFactory.isSpecial(selectedItem)) selectionLocked = true;
    }

    private void routeItem(RecyclerItem item) {
        if (item instanceof ComponentItem) {
            final EventComponent component = ((ComponentItem) item).component;

            if (needsAuth(component)) {
                final int authLevel = authLevel(component);

                // The login check is subscribed on the main thread, and its result opens the
                // component directly when the user is signed in.
                disposables.add(model.observeLoggedIn().subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((isLoggedIn) -> {
                    if (isLoggedIn) {
                        router.openComponent(component);
                    } else {
                        // When the user is not signed in, the component is not opened here;
                        // instead the auth listener's onAuthResult Completable runs.
                        disposables.add(model.requestAuthorization(authLevel).flatMapCompletable(AuthFactory.AuthFactoryListener::onAuthResult).subscribe());
                    }
                }));
            } else {
                router.openComponent(component);
            }
        } else if (MenuItemFactory.isSpecial(item)) {
            router.openSpecial();
        } else if (MenuItemFactory.isClose(item)) {
            router.close();
        }
    }

    private void render(final MenuContract.MenuModel.MenuState state) {
        if (view != null) {
            view.showData(state.items);
        }
    }

    /**
     * Must cover the same types as authLevel, which throws for any other type.
     */
    private static boolean needsAuth(final EventComponent component) {
        return component instanceof ProfileRoute || component instanceof WebRoute
                || component instanceof ChatRoute;
    }

    // Authorization level requested before opening the component.
    private static int authLevel(final EventComponent component) {
        // Example: a WebRoute component requests level 7, and a ChatRoute requests 5.
        if (component instanceof ProfileRoute) {
            return 1;
        } else if (component instanceof WebRoute) {
            return 7;
        } else if (component instanceof ChatRoute) {
            return 5;
        } else {
            throw new IllegalArgumentException("Authorization is not needed for component " + component.getName());
        }
    }

}
