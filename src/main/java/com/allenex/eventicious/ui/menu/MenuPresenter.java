package com.allenex.eventicious.ui.menu;

import com.cuttingedge.adapter2recycler.a_2;
import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.services.components.ProfileRoute;
import com.allenex.eventicious.services.components.WebRoute;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.menu.items.ComponentItem;
import com.allenex.eventicious.ui.menu.items.MenuItemFactory;

import io.reactivex.internal.functions.Functions;

import java.util.Objects;

/**
 * Drives the menu: renders menu state, tracks the selected item and routes a selection to a
 * component, the special screen or close.
 */
final class MenuPresenter implements MenuContract.MenuPresenterContract {

    private final MenuContract.MenuModel model;
    private final MenuContract.MenuRouter router;

    private final io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();
    private final com.jakewharton.rxrelay2.c<Boolean> selectionRelay = com.jakewharton.rxrelay2.b.a();

    private MenuContract.MenuViewContract view;

    private a_2 selectedItem;
    /**
     * Set after a special item is routed. Nothing in this class clears it, so this presenter
     * ignores every later selection.
     */
    private boolean selectionLocked = false;

    MenuPresenter(MenuContract.MenuModel model, MenuContract.MenuRouter router) {
        this.model = model;
        this.router = router;
    }

    @Override
    public void onClose() {
        if (selectedItem != null) {
            routeItem(selectedItem);
        }
    }

    @Override
    public void attach(final MenuContract.MenuViewContract view) {
        this.view = view;

        disposables.a();

        disposables.a(model.observeMenu()
                .b(io.reactivex.f.a.b())
                .a(io.reactivex.a.b.a.a())
                .c(menuState -> {
                    // A new menu keeps the selection if it still holds the item, matched by
                    // subtitle for component items and by equality otherwise, and the relay emits
                    // true. Otherwise the selection is dropped and the relay emits false.
                    if (selectedItem != null) {
                        for (a_2 menuItem : menuState.items) {
                            if (((selectedItem instanceof ComponentItem && menuItem instanceof ComponentItem) && (((ComponentItem) selectedItem).component.getSubtitle().equals(((ComponentItem) menuItem).component.getSubtitle()))) || (Objects.equals(selectedItem, menuItem))) {
                                selectionRelay.b(true);
                                return;
                            }
                        }
                    }
                    selectedItem = null;
                    selectionRelay.b(false);
                })
                .a((state) -> render(state), Functions.b()));

        // Selection state decides whether the view shows its close toolbar.
        disposables.a(selectionRelay
                .i()
                .a(io.reactivex.a.b.a.a())
                .e(view::setCloseable));
    }

    @Override
    public void detach() {
        view = null;

        disposables.a();
    }

    @Override
    public void refresh() {
        model.getTracker().trackRefresh();
    }

    @Override
    public void selectItem(a_2 item) {
        if (selectionLocked) {
            return;
        }

        if (item instanceof ComponentItem) {
            model.getTracker().trackComponentSelected(((ComponentItem) item).component.getName());
        }

        // The view is updated before routing, and the lock is set only after routing, so the
        // special item itself is still routed once.
        selectedItem = item;
        selectionRelay.b(true);

        if (view != null) {
            view.setItemSelected(selectedItem);
        }

        routeItem(selectedItem);
        if (MenuItemFactory.isSpecial(selectedItem)) selectionLocked = true;
    }

    private void routeItem(a_2 item) {
        if (item instanceof ComponentItem) {
            final EventComponent component = ((ComponentItem) item).component;

            if (needsAuth(component)) {
                final int authLevel = authLevel(component);

                // A component that needs auth opens only if the user is already logged in.
                // Otherwise authorization is requested at the component's level, and the result
                // goes to AuthFactoryListener.onAuthResult instead of opening the component here.
                disposables.a(model.observeLoggedIn().b(io.reactivex.a.b.a.a()).e((isLoggedIn) -> {
                    if (isLoggedIn) {
                        router.openComponent(component);
                    } else {
                        disposables.a(model.requestAuthorization(authLevel).d(AuthFactory.AuthFactoryListener::onAuthResult).d());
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

    private static boolean needsAuth(final EventComponent component) {
        return component instanceof ProfileRoute || component instanceof WebRoute;
    }

    // Authorization level requested before opening the component.
    private static int authLevel(final EventComponent component) {
        // ProfileRoute is checked first, so a component that is both kinds gets level 1.
        if (component instanceof ProfileRoute) {
            return 1;
        } else if (component instanceof WebRoute) {
            return 7;
        } else {
            // routeItem calls this only after needsAuth returns true, so this throw is not reached
            // from there.
            throw new IllegalArgumentException("Authorization is not needed for component " + component.getName());
        }
    }

}
