/*
 * Describes a web page screen and builds it. createView stacks an optional toolbar above a WebView
 * with JavaScript on and loads the URL. The links policy decides whether link taps stay in the
 * WebView or go to another app through a view intent. Equality covers the URL, fullscreen flag and
 * policy, so two keys for the same page with the same options count as the same screen.
 */
package com.allenex.eventicious.ui.web;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;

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
        final LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        final WebView webView = new WebView(context);
        // A fullscreen page gets no toolbar, so the WebView alone makes up the layout.
        if (!fullscreen) {
            // The toolbar's up button leaves the page.
            final Toolbar toolbar = new Toolbar(context);
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(v -> Flow.get(v).goBack());
            view.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView page, WebResourceRequest request) {
                // Returning false lets the WebView load the link itself.
                if (linksPolicy == WebLinksHandlingPolicy.IN_APP) {
                    return false;
                }
                // Any other policy hands the link to an app that handles the URL and returns true
                // so the WebView does not load it too; startActivity throws
                // ActivityNotFoundException when no app handles it.
                page.getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                return true;
            }
        });
        webView.loadUrl(url);
        // Added after the toolbar, so the WebView sits below it and takes the rest of the height.
        view.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        return view;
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
        // Hashes the same three fields that equals compares, so equal keys hash alike.
        return Objects.hash(url, fullscreen, linksPolicy);
    }
}
