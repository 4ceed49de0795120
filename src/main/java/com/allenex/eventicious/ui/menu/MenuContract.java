/*
 * Declares the pieces of the menu screen and how they talk to each other. The view shows items,
 * the selected row and the close control. The presenter is attached and detached by the view and
 * receives item selections. The router carries out navigation. The model supplies menu states, the
 * login check and authorization flows.
 */
package com.allenex.eventicious.ui.menu;

import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.ui.auth.AuthFactory;

import io.reactivex.Observable;

import java.util.List;

interface MenuContract {

    interface MenuPresenterContract {

        /**
         * MenuView calls this both when it is attached to a window and when it appears.
         */
        void attach(MenuViewContract view);

        void refresh();

        void detach();

        void selectItem(RecyclerItem item);

        void onClose();

    }

    interface MenuViewContract {

        void setCloseable(boolean closeable);

        void showData(List<RecyclerItem> items);

        void setItemSelected(RecyclerItem item);

    }

    interface MenuRouter {

        void openComponent(EventComponent component);

        void openSpecial();

        void close();

    }

    interface MenuModel {

        Observable<MenuState> observeMenu();

        /**
         * The int is the authorization level; MenuPresenter passes 1, 5 or 7 depending on the
         * component type.
         */
        io.reactivex.Single<AuthFactory.AuthFactoryListener> requestAuthorization(int authLevel);

        io.reactivex.Single<Boolean> observeLoggedIn();

        Analytics getTracker();

        /**
         * One snapshot of the menu: the items to show and the event they belong to.
         */
        class MenuState {

            final List<RecyclerItem> items;
            final EventEntity event;

            MenuState(final List<RecyclerItem> items, final EventEntity event) {
                this.items = items;
                this.event = event;
            }

        }

    }

}
