/*
 * Android view for the registration info screen. It inflates a themed layout and sends button,
 * menu, back and attach/detach events to the presenter. The presenter in turn sets the title, the
 * text and the buttons through View2. The presenter must be set before the view is attached or
 * clicked.
 */
package com.allenex.eventicious.ui.registration.info;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.auth.AuthToolbarView;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.openplant1.mercurydevelios.R;

final class RegInfoView extends FrameLayout implements
        RegInfoContract.View2,
        ContentView,
        ConfirmationView {

    private final TextView titleView;
    private final TextView contentView;
    private final Button loginButton;
    private final Button registerButton;

    private final AuthToolbarView toolbar;

    private RegInfoContract.Presenter presenter;

    public RegInfoView(Context context) {
        this(context, null);
    }

    public RegInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped in the registration theme. Because inflate uses getContext(), the
        // layout below gets that theme and not the caller's.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration_Start), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_reg_info, this);

        titleView = (TextView) findViewById(R.id.registration_text_title);
        contentView = (TextView) findViewById(R.id.registration_text_content);

        loginButton = (Button) findViewById(R.id.registration_button_login);
        // presenter is null until setPresenter is called, so a click before then throws
        // NullPointerException.
        loginButton.setOnClickListener(v -> presenter.onLoginClicked());

        registerButton = (Button) findViewById(R.id.registration_button_register);
        registerButton.setOnClickListener(v -> presenter.onRegisterClicked());

        toolbar = (AuthToolbarView) findViewById(R.id.registration_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
    }

    public void setPresenter(RegInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    AuthFactory.Toolbar.ToolbarProvider getToolbar() {
        return toolbar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching starts the presenter's subscriptions, and detaching in onDetachedFromWindow
        // cancels them, which ties updates to the time the view is on screen.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    @Override
    public boolean onBackPressed() {
        // The result is passed on as is. The presenter tracks the back click and then leaves the
        // answer to the base registration presenter.
        return presenter.canGoBack();
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setText(String text) {
        contentView.setText(text);
    }

    @Override
    public void setLoginButtonTitle(@StringRes int text) {
        loginButton.setText(text);
    }

    @Override
    public void setRegisterButtonVisible(boolean visible) {
        // GONE removes the button from the layout, not just from sight, so the space it used is
        // freed.
        registerButton.setVisibility(visible ? VISIBLE : GONE);
    }

    private boolean onMenuItemClicked(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_skip:
                presenter.logoutAndGoBack();
                return true;
            case R.id.menu_exit:
                presenter.skipRegistration();
                return true;
            default:
                // Returning false for any other item lets the toolbar's default menu handling run.
                return false;
        }
    }

    @Override
    public String getScreenName() {
        // Fixed name reported for this screen.
        return "Auth: Got an ID?";
    }
}
