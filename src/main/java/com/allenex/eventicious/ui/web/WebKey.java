package com.allenex.eventicious.ui.web;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.ui.common.ScreenKey;

import java.util.Objects;

/**
 * The key of a web page screen: the page's URL, whether it fills the screen, and where the links
 * on the page open.
 */
public final class WebKey implements ScreenKey {

    private final String url;
    private final boolean fullscreen;
    private final WebLinksHandlingPolicy linksPolicy;

    /**
     * A page that opens with the toolbar, keeping its links in the app.
     */
    public WebKey(String url) {
        this(url, false, WebLinksHandlingPolicy.defaultPolicy());
    }

    public WebKey(String url, boolean fullscreen, WebLinksHandlingPolicy linksPolicy) {
        this.url = url;
        this.fullscreen = fullscreen;
        this.linksPolicy = linksPolicy;
    }

    @Override
    public View createView(Context context) {
        // The web screen joins the build with the UI issues; until then the key carries only what
        // services use.
        throw new UnsupportedOperationException("The web screen joins the build with the UI");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final WebKey webKey = (WebKey) o;
        return fullscreen == webKey.fullscreen &&
               Objects.equals(url, webKey.url) &&
               linksPolicy == webKey.linksPolicy;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, fullscreen, linksPolicy);
    }
}
