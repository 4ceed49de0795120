/*
 * Route for a map component that opens a map screen keyed by the component's subtitle.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.components.MapComponent;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.map.MapKey;

public final class MapRoute extends EventComponent<MapComponent> {

    public MapRoute(long eventId, MapComponent component) {
        super(eventId, component);
    }

    @Override
    public ScreenKey getScreen() {
        // No screen is offered unless both the subtitle and the map settings are present; a null
        // result means the route has nothing to open.
        if (getSubtitle() == null) {
            return null;
        }
        if (getMapSettings() == null) {
            return null;
        }
        return new MapKey(getSubtitle());
    }

    public MapComponent.Settings getMapSettings() {
        return settings.getSettings();
    }

    /**
     * The same as getMapSettings.
     */
    public MapComponent.Settings getSettings() {
        return getMapSettings();
    }

    /**
     * The route's id: the component's subtitle, which the map tabs are keyed by.
     */
    public String getId() {
        return getSubtitle();
    }
}
