package com.allenex.eventicious.ui.pager;

import com.allenex.eventicious.services.components.ComponentRxOperators.FirstMatchingTransformer;
import com.allenex.eventicious.services.components.EventServices.EventManager;
import com.allenex.eventicious.ui.pager.TabContract.BadgeSource;
import com.allenex.eventicious.utils.TextUtils2;

import io.reactivex.l;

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
    public l<CharSequence> getBadge() {
        // Events are matched by profile key with Objects.equals, so two null keys match. An empty
        // title is replaced by fallbackTitle.
        return profiles.observeEvents()
                .a(FirstMatchingTransformer.create(p -> Objects.equals(p.getProfileKey(), profileKey)))
                .g(event -> TextUtils2.isEmpty((CharSequence) event.getTitle()) ? fallbackTitle : event.getTitle());
    }
}
