/*
 * Builds the screen key for a web view component, returning null when the subtitle, settings or
 * URL is missing. Otherwise the resource comes from WebResourceUtils and the open-links-in-app
 * flag picks the link policy.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.components.WebViewComponent;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.web.WebKey;
import com.allenex.eventicious.ui.web.WebLinksHandlingPolicy;
import com.allenex.eventicious.ui.web.resources.WebResourceUtils;

public final class WebKeyFactory extends EventComponent<WebViewComponent> {
    public WebKeyFactory(final long eventId, final WebViewComponent settings) {
        super(eventId, settings);
    }

    @Override
    public ScreenKey getScreen() {
        final String subtitle = getSubtitle();

        if (subtitle == null) {
            return null;
        }

        final WebViewComponent.Settings settings = this.settings.getSettings();

        if (settings == null) {
            return null;
        }

        final String url = settings.getUrl();

        // The url only gates whether a key is built; the resource itself is made from the whole
        // component by WebResourceUtils.fromComponent.
        if (url == null) {
            return null;
        }

        // isOpenLinksInApp picks between keeping followed links inside the app and opening them
        // externally.
        return new WebKey(
            WebResourceUtils.fromComponent(this.settings),
            true,
            settings.isOpenLinksInApp()
                ? WebLinksHandlingPolicy.openLinksInApp()
                : WebLinksHandlingPolicy.openLinksExternally()
        );
    }
}
