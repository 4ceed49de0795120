/*
 * Provides the indoor map tab. createView pulls the event manager, photo repository, image cache
 * and asset provider from the app component, wires them into a repository and a presenter, and
 * hands the presenter to a new view. The badge comes from IndoorTabTitle, which starts from the
 * localized indoor map title and follows this tab's map component.
 */
package com.allenex.eventicious.ui.map.indoor;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.ui.map.MapTab;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.openplant1.mercurydevelios.R;

public final class IndoorMapTab extends MapTab {

    public IndoorMapTab(final String tabId) {
        super(tabId);
    }

    @Override
    public Type getType() {
        return Type.INDOOR;
    }

    @Override
    public View createView(Context context) {
        App.AppComponent component = App.get(context).getComponent();
        EventServices.EventManager eventManager = component.getServicesComponent().getEventManager();
        EventDatabase2.PhotoRepository mapsDao = component.getDatabase().getPhotoRepository();
        AdvertisementResolver imageCache = component.getPicasso();
        AssetFileProvider storage = component.getEventsComponent();
        MapRepositoryImpl imageRepository = new MapRepositoryImpl(eventManager, mapsDao, imageCache, storage);
        // A new presenter for each created view, so its selection state lives only as long as that
        // view holds it.
        IndoorMapPresenter presenter = new IndoorMapPresenter(imageRepository);

        IndoorMapView indoorMapView = new IndoorMapView(context);
        indoorMapView.setPresenter(presenter);
        return indoorMapView;
    }

    @Override
    public Tab.BadgeSource getBadgeSource(Context context) {
        EventServices.EventManager eventManager = App.get(context).getComponent().getServicesComponent().getEventManager();
        // The tab id is what ties the badge to the matching map component's subtitle.
        return new IndoorTabTitle(context.getString(R.string.map_indoor_title), eventManager, getTabId());
    }
}
