/*
 * Supplies the tab title as a badge stream: it watches the event's components, passes them through
 * a transformer whose predicate requires a MapRoute with a subtitle equal to the component type,
 * and maps each match to the global map title from its settings. When the settings, the global map
 * entry or its title are missing or empty, the default title is emitted instead.
 */
package com.allenex.eventicious.ui.map.global;

import com.allenex.eventicious.api.events.components.MapComponent;
import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.MapRoute;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.utils.TextUtils2;

import io.reactivex.Observable;

import java.util.Objects;

final class GlobalMapTitleSource implements Tab.BadgeSource {

    private final CharSequence defaultTitle;

    private final String componentType;

    private final EventServices.EventManager eventStore;

    GlobalMapTitleSource(final CharSequence defaultTitle, final EventServices.EventManager eventStore,
                         final String componentType) {
        this.defaultTitle = defaultTitle;
        this.eventStore = eventStore;
        this.componentType = componentType;
    }

    @Override
    public Observable<CharSequence> getBadge() {
        return eventStore
                .observeComponents()
                .compose(ComponentRxOperators.FirstMatchingTransformer.create(c -> Objects.equals(c.getSubtitle(), componentType) && c instanceof MapRoute))
                .ofType(MapRoute.class)
                .map(r -> {
                    final MapComponent.Settings settings = r.getSettings();

                    if (settings != null && settings.getGlobalMap() != null) {
                        final MapComponent.Settings.Map map = settings.getGlobalMap();

                        if (!TextUtils2.isEmpty((CharSequence) map.getTitle())) {
                            return map.getTitle();
                        }
                    }

                    return defaultTitle;
                });
    }

}
