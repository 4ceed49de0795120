/*
 * Route for the networking component that opens a web screen built from the component's settings
 * and a link.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.components.NetworkingComponent;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.web.WebKey;
import com.allenex.eventicious.ui.web.WebLinksHandlingPolicy;
import com.allenex.eventicious.ui.web.resources.WebResourceUtils;

public final class WebRoute extends EventComponent<NetworkingComponent> {

    public WebRoute(long eventId, NetworkingComponent component) {
        super(eventId, component);
    }

    @Override
    public ScreenKey getScreen() {
        // The default screen uses -1 for the content and version ids, opens fullscreen and takes
        // the link from the component.
        return createKey(-1L, -1L, true, settings.getLink());
    }

    public WebKey createKey(long contentId, long versionId, boolean fullscreen, String link) {
        // A null key is returned unless the subtitle, the settings and their URL are all present.
        if (getSubtitle() == null) {
            return null;
        }
        final NetworkingComponent.Settings settings = this.settings.getSettings();
        if (settings == null) {
            return null;
        }

        if (settings.getUrl() == null) {
            return null;
        }

        final String url = WebResourceUtils.buildUrl(this.settings, contentId, versionId, link);

        // Every key built here uses the default link-handling policy.
        return new WebKey(url, fullscreen, WebLinksHandlingPolicy.defaultPolicy());
    }
}
