/*
 * Supplies a tab badge text that follows the event data. Each emitted event is filtered to the
 * MapRoute component whose subtitle equals this tab's id, and that component's indoor map title is
 * shown when it is set and non-empty. Missing settings, a missing indoor map or an empty title all
 * fall back to the fixed title passed in.
 */
package com.allenex.eventicious.ui.map.indoor;

import com.allenex.eventicious.api.events.components.MapComponent;
import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventServices.EventManager;
import com.allenex.eventicious.services.components.MapRoute;
import com.allenex.eventicious.ui.pager.Tab.BadgeSource;
import com.allenex.eventicious.utils.TextUtils2;

import io.reactivex.Observable;

import java.util.Objects;

final class IndoorTabTitle implements BadgeSource {

    private final CharSequence title;

    private final EventManager eventStore;

    private final String tabId;

    IndoorTabTitle(final CharSequence title, final EventManager eventStore, final String tabId) {
        this.title = title;
        this.eventStore = eventStore;
        this.tabId = tabId;
    }

    @Override
    public Observable<CharSequence> getBadge() {
        // Uses the indoor map title of this tab's map component, falling back to the default title
        return eventStore.observeEvent()
                .compose(ComponentRxOperators.Filter.create(c -> Objects.equals(c.getSubtitle(), tabId) && c instanceof MapRoute))
                .ofType(MapRoute.class)
                .map(r -> {
                    // Settings and the indoor map entry may both be null, so each is checked
                    // before the title is read.
                    final MapComponent.Settings settings = r.getSettings();

                    if (settings != null && settings.getIndoorMap() != null) {
                        final MapComponent.Settings.Map map = settings.getIndoorMap();

                        if (!TextUtils2.isEmpty((CharSequence) map.getTitle())) {
                            return map.getTitle();
                        }
                    }

                    return title;
                });
    }
}
