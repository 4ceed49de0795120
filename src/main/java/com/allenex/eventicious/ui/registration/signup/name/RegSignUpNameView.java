/*
 * Android view for the sign-up name form. It inflates the layout under a registration theme,
 * exposes both EditTexts as text streams and the continue button's enabled state through the View2
 * contract, and forwards button, keyboard Done, toolbar skip and back actions to the presenter.
 * Window attach and detach start and stop the presenter, while the appear and disappear callbacks
 * manage the keyboard-height subscription. setPresenter must be called before the view is attached
 * or any action fires, since every handler dereferences the presenter.
 */
package com.allenex.eventicious.ui.registration.signup.name;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.eventicious.ui.auth.AuthToolbarContract;
import com.allenex.eventicious.ui.auth.AuthToolbarView;
import com.allenex.eventicious.ui.common.lifecycle.ViewEvents;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.utils.TextViewTextObservable;
import com.allenex.eventicious.ui.common.utils.ViewHelper;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.openplant1.mercurydevelios.R;

final class RegSignUpNameView extends FrameLayout implements ConfirmationView, ViewEvents.RefreshListener, ContentView, RegSignUpNameContract.View2 {

    private final View contentView;
    private final Button continueButton;
    private final AuthToolbarView toolbar;
    private final EditText firstNameView;
    private final EditText lastNameView;

    private final io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

    private RegSignUpNameContract.Presenter presenter;

    public RegSignUpNameView(Context context) {
        this(context, null);
    }

    public RegSignUpNameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegSignUpNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Wrapping the context applies the registration sign-up theme to everything inflated
        // below, without changing the caller's context.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration_SignUp), attrs, defStyleAttr);
        inflate(getContext(), R.layout.v_reg_signup_name, this);

        contentView = findViewById(R.id.reg_signup_name_content);

        continueButton = findViewById(R.id.reg_signup_name_button_continue);
        continueButton.setOnClickListener(v -> presenter.onContinue());

        toolbar = findViewById(R.id.reg_signup_name_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuClick);

        lastNameView = findViewById(R.id.reg_signup_name_last);

        firstNameView = findViewById(R.id.reg_signup_name_first);
        // Done on the first-name keyboard continues only when both trimmed fields are non-empty;
        // returning true consumes every editor action, including the ignored ones.
        firstNameView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE &&
                    !TextUtils2.isEmpty((CharSequence) firstNameView.getText().toString().trim()) && !TextUtils2.isEmpty((CharSequence) lastNameView.getText().toString().trim())) {
                presenter.onContinue();
            }

            return true;
        });

        // A boolean resource decides whether the last-name field is shown; when it is GONE, its
        // text still feeds the presenter's combined name.
        lastNameView.setVisibility(getContext().getResources().getBoolean(R.bool.reg_signup_hide_last_name) ? GONE : VISIBLE);
    }

    void setPresenter(final RegSignUpNameContract.Presenter presenter) {
        this.presenter = presenter;
    }

    AuthToolbarContract.Toolbar.ToolbarProvider getToolbar() {
        return toolbar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        presenter.attach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detach();
    }

    @Override
    public void onViewAppeared() {
        // The keyboard-height stream is subscribed only for its side effects; it is disposed in
        // onViewDisappeared.
        disposable.add(ViewHelper.keyboardHeightChanges(contentView).subscribe());
        KeyboardUtils.showKeyboard(firstNameView);
    }

    @Override
    public void onViewDisappeared() {
        disposable.clear();
    }

    @Override
    public void setCanContinue(final boolean canContinue) {
        continueButton.setEnabled(canContinue);
    }

    @Override
    public io.reactivex.Observable<String> firstName() {
        // Each call returns a new TextViewTextObservable over the same field.
        return new TextViewTextObservable(firstNameView);
    }

    @Override
    public io.reactivex.Observable<String> lastName() {
        return new TextViewTextObservable(lastNameView);
    }

    public void showProgress() {
        setCanContinue(false);
        firstNameView.setEnabled(false);
        lastNameView.setEnabled(false);
    }

    public void hideProgress() {
        // Enables continue without checking the current name; completeness is only evaluated again
        // on the presenter's next combined emission.
        setCanContinue(true);
        firstNameView.setEnabled(true);
        lastNameView.setEnabled(true);
    }

    @Override
    public void setInitialLastName(final String lastName) {
        // Only an empty field is filled, so text the user already typed is not overwritten when
        // the presenter attaches again.
        if (TextUtils2.isEmpty(lastNameView.getText())) {
            lastNameView.setText(lastName);
        }
    }

    private boolean onMenuClick(final MenuItem item) {
        boolean handled = false;

        // Only the skip item is handled; returning false lets the toolbar process any other item.
        if (item.getItemId() == R.id.menu_skip) {
            KeyboardUtils.hideKeyboard(this);
            presenter.logoutAndGoBack();
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden before the presenter's canGoBack answer is returned.
        KeyboardUtils.hideKeyboard(this);
        return presenter.canGoBack();
    }

    @Override
    public String getScreenName() {
        return "Auth: Enter first name";
    }

    @Override
    public void onViewDestroyed() {
        ViewRegistry.unregister(this);
    }
}
