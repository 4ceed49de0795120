/*
 * Derives a tab title from the EventManager event stream. Events pass through
 * FirstMatchingTransformer with a predicate that compares their subtitle to profileKey. Each event
 * that passes yields its name, or fallbackTitle when TextUtils2 reports the name as empty.
 */
package com.allenex.eventicious.ui.pager;

import com.allenex.eventicious.services.components.ComponentRxOperators.FirstMatchingTransformer;
import com.allenex.eventicious.services.components.EventServices.EventManager;
import com.allenex.eventicious.ui.pager.Tab.BadgeSource;
import com.allenex.eventicious.utils.TextUtils2;

import io.reactivex.Observable;

import java.util.Objects;

/**
 * Предоставляет заголовок вкладки
 */
public class TabTitleSource implements BadgeSource {
    private final EventManager profiles;
    private final CharSequence fallbackTitle;
    private final String profileKey;

    public TabTitleSource(CharSequence fallbackTitle, EventManager profiles, String profileKey) {
        this.fallbackTitle = fallbackTitle;
        this.profiles = profiles;
        this.profileKey = profileKey;
    }

    @Override
    public Observable<CharSequence> getBadge() {
        // Objects.equals makes a null profileKey match only events whose subtitle is also null.
        return profiles.observeEvents()
                .compose(FirstMatchingTransformer.create(p -> Objects.equals(p.getSubtitle(), profileKey)))
                .map(event -> TextUtils2.isEmpty((CharSequence) event.getName()) ? fallbackTitle : event.getName());
    }
}
