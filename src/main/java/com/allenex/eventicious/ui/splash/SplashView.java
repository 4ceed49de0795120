/*
 * Shows the splash layout and ties its presenter to the window: attaching starts the presenter's
 * start-screen lookup and detaching cancels it.
 */
package com.allenex.eventicious.ui.splash;

import android.content.Context;
import android.widget.FrameLayout;

import com.allenex.openplant1.mercurydevelios.R;

/**
 * Shows the app's splash while the start screen is worked out.
 */
final class SplashView extends FrameLayout {

    private SplashPresenter presenter;

    SplashView(Context context) {
        super(context);
        inflate(context, R.layout.v_splash, this);
    }

    /**
     * Must be called before the view is attached, as onAttachedToWindow calls the presenter with
     * no null check.
     */
    void setPresenter(SplashPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.attachView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }
}
