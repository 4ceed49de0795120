/*
 * Turns map routes from an event source into pager tabs. On attach it subscribes to the source's
 * events and keeps only MapRoute items. From each route's settings it builds a tab list and passes
 * each changed list to updateTabs. The subscription is held in a CompositeDisposable that
 * detachView clears, so every attachView must be paired with a detachView.
 */
package com.allenex.eventicious.ui.map;

import android.content.Context;

import com.allenex.eventicious.api.events.components.MapComponent;
import com.allenex.eventicious.services.components.MapRoute;
import com.allenex.eventicious.ui.map.global.GlobalTab;
import com.allenex.eventicious.ui.map.indoor.IndoorMapTab;
import com.allenex.eventicious.ui.pager.PagerContract;
import com.allenex.eventicious.ui.pager.PagerPresenter;
import com.allenex.eventicious.ui.pager.Tab;

import java.util.ArrayList;
import java.util.List;

final class MapPresenter extends PagerPresenter implements PagerContract.Presenter {

    //region Fields
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    //endregion

    //region Initialization
    MapPresenter(Context context, PagerContract.EventSource eventSource, PagerContract.Navigator navigator) {
        super(context, eventSource, navigator);
    }
    //endregion

    //region PagerContract.Presenter
    @Override
    public void attachView(PagerContract.View2 view) {
        super.attachView(view);

        disposables.add(getEventSource().getEvents()
                .ofType(MapRoute.class)
                .map(r -> {
                    // The global tab is added before the indoor tab, so the order of tabs is
                    // fixed; a route with both maps enabled gives [global, indoor].
                    final List<Tab> tabs = new ArrayList<>(2);

                    final MapComponent.Settings settings = r.getSettings();
                    // A route with null settings, or with both maps missing or disabled, yields an
                    // empty list, which still reaches updateTabs.
                    if (settings != null) {
                        if (settings.getGlobalMap() != null && settings.getGlobalMap().isEnabled()) {
                            tabs.add(new GlobalTab(r.getId()));
                        }

                        if (settings.getIndoorMap() != null && settings.getIndoorMap().isEnabled()) {
                            tabs.add(new IndoorMapTab(r.getId()));
                        }
                    }

                    // Identical lists are dropped by the next step, which compares them with
                    // List.equals and so with MapTab.equals by type; a new route id with the same
                    // enabled maps therefore causes no update.
                    return tabs;
                })
                .distinctUntilChanged()
                .subscribe(this::updateTabs));
    }

    @Override
    public void detachView() {
        super.detachView();
        // clear() disposes the current subscription but keeps the container usable, so a later
        // attachView can add a new one.
        disposables.clear();
    }
    //endregion
}
