/*
 * Inflates the auth toolbar menu once, then lets its presenter drive it: attaching to the window
 * attaches the presenter, which sets the up arrow, the exit item and the background color, and
 * detaching stops the color updates.
 */
package com.allenex.eventicious.ui.auth;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;

/**
 * Toolbar of the auth screens, with the skip and exit items of R.menu.auth_toolbar; the screen
 * that holds it handles the items through setOnMenuItemClickListener.
 */
public final class AuthToolbarView extends Toolbar implements AuthToolbarContract.View,
        AuthToolbarContract.Toolbar.ToolbarProvider, AuthFactory.Toolbar.ToolbarProvider,
        AuthFactory.ToolbarContract.View, AuthFactory.Screen.Toolbar {
    private AuthToolbarContract.Presenter presenter;

    public AuthToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The menu has to exist before the presenter attaches, since setExitShown looks up
        // R.id.menu_exit in it.
        inflateMenu(R.menu.auth_toolbar);
        setNavigationOnClickListener(view -> Flow.get(view).goBack());
    }

    /**
     * Must be called before the view is attached to the window, because onAttachedToWindow hands
     * the view to this presenter.
     */
    @Override
    public void setPresenter(AuthToolbarContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        presenter.detachView();
        super.onDetachedFromWindow();
    }

    @Override
    public void setColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setUpShown(boolean shown) {
        if (shown) {
            setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        } else {
            // A null icon removes the navigation button, so the first step of the flow shows no up
            // arrow.
            setNavigationIcon(null);
        }
    }

    @Override
    public void setExitShown(boolean shown) {
        final MenuItem exit = getMenu().findItem(R.id.menu_exit);
        exit.setVisible(shown);
    }
}
