/*
 * Builds the global map tab: createView assembles the marker data source from the app's event
 * manager, photo repository and app state, gives it to a new presenter, and attaches that
 * presenter to a new GlobalMapView, fresh on every call. getBadgeSource supplies the tab title.
 */
package com.allenex.eventicious.ui.map.global;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.map.MapTab;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.openplant1.mercurydevelios.R;

public final class GlobalTab extends MapTab {

    public GlobalTab(final String tabId) {
        super(tabId);
    }

    @Override
    public Type getType() {
        return Type.GLOBAL;
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();

        final EventServices.EventManager eventStore = appComponent.getServicesComponent().getEventManager();
        final EventDatabase2.PhotoRepository photoRepository = appComponent.getDatabase().getPhotoRepository();
        final AppProvider.AppStateSource appState = appComponent.getAppState();

        final GlobalMarkerDataSource model = new GlobalMarkerDataSource(eventStore, photoRepository, appState);

        final GlobalMapPresenter presenter = new GlobalMapPresenter(context, model);
        final GlobalMapView mapView = new GlobalMapView(context);
        mapView.setPresenter(presenter);

        return mapView;
    }

    @Override
    public Tab.BadgeSource getBadgeSource(final Context context) {
        final EventServices.EventManager eventStore = App.get(context).getComponent().getServicesComponent().getEventManager();

        // getTabId is passed as the component type, so the title comes from the MapRoute whose
        // subtitle equals this tab's id, with the localized global title as fallback.
        return new GlobalMapTitleSource(context.getString(R.string.map_global_title), eventStore, getTabId());
    }

}
