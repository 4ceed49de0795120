package com.allenex.eventicious.ui.web.resources;

import android.net.Uri;

import com.allenex.eventicious.api.events.components.NetworkingComponent;
import com.allenex.eventicious.api.events.components.WebViewComponent;

/**
 * Builds the URLs that web page screens open from event components.
 */
public final class WebResourceUtils {

    private WebResourceUtils() {
    }

    /**
     * The page of a web view component: its settings URL.
     */
    public static String fromComponent(WebViewComponent component) {
        return component.getSettings().getUrl();
    }

    /**
     * The page at url, opened at a link of the page when one is given.
     */
    public static String fromUrl(String url, String link) {
        if (link == null) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("link", link).build().toString();
    }

    /**
     * The networking page, opened at a content item and version when they are not -1, and at a
     * link of the page when one is given.
     */
    public static String buildUrl(NetworkingComponent component, long contentId, long versionId, String link) {
        final Uri.Builder builder = Uri.parse(component.getSettings().getUrl()).buildUpon();
        if (contentId != -1L) {
            builder.appendQueryParameter("contentId", String.valueOf(contentId));
        }
        if (versionId != -1L) {
            builder.appendQueryParameter("versionId", String.valueOf(versionId));
        }
        if (link != null) {
            builder.appendQueryParameter("link", link);
        }
        return builder.build().toString();
    }
}
