/*
 * Shows the sign-up contact entry screen, with a phone field plus country code and flag, an email
 * field, a button that switches between them, and a register button. Clicks, the skip menu item
 * and back presses go to the presenter, which in turn drives the view through the ContactView
 * setters. The presenter must be set before the view joins a window, because attaching calls
 * presenter.attachView and detaching calls detachView. Subscriptions made in onViewAppeared are
 * held in one CompositeDisposable and cleared in onViewDisappeared. Presenter state is saved in a
 * Bundle carried by a nested SavedState.
 */
package com.allenex.eventicious.ui.registration.signup.confirmation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.dialogs.DialogListeners;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.auth.AuthToolbarView;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.TextViewTextObservable;
import com.allenex.eventicious.ui.common.utils.ViewHelper;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.ui.common.widget.PhoneNumberField;
import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.eventicious.ui.profile.edit.PhoneCodeItem;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.openplant1.mercurydevelios.R;

final class RegConfirmationView extends FrameLayout implements RegConfirmationContract.ContactView, BasePresenter.RefreshListener, ContentView, ConfirmationView {

    private final io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

    private final View contentView;
    private final TextView titleView;
    private final ImageView flagView;
    private final TextView codeView;
    private final ProgressButton registerButton;
    private final EditText phoneInputView;
    private final EditText emailInputView;
    private final AuthToolbarView toolbar;
    private final PhoneNumberField phoneInputController;
    private final Button switchButton;
    private RegConfirmationContract.RegConfirmationPresenter presenter;

    public RegConfirmationView(Context context) {
        // The theme wrapper must be in place before inflate so the layout is styled with the
        // registration theme.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration_SignUp));
        inflate(getContext(), R.layout.v_reg_confirmation, this);

        contentView = findViewById(R.id.reg_confirmation_content);

        titleView = findViewById(R.id.reg_confirmation_title);

        flagView = findViewById(R.id.reg_confirmation_phone_input_flag);
        codeView = findViewById(R.id.reg_confirmation_phone_code);
        phoneInputView = findViewById(R.id.reg_confirmation_phone_input);

        emailInputView = findViewById(R.id.reg_confirmation_email_input);

        registerButton = findViewById(R.id.reg_confirmation_register);
        // The listener reads the presenter field at click time, so a click before setPresenter
        // throws a NullPointerException.
        registerButton.setOnClickListener(v -> presenter.onRegisterClicked());

        final ColorStateList titleColor = ContextCompat.getColorStateList(getContext(), R.color.text_color_button);
        // getColorStateList can return null, in which case the button keeps its default tint.
        if (titleColor != null) registerButton.setTintColor(titleColor);
        registerButton.setHasProgress(true);
        registerButton.setTitle(R.string.auth_confirm_get_id);

        switchButton = findViewById(R.id.reg_confirmation_switch_type);
        switchButton.setOnClickListener(v -> presenter.onSwitchTypeClicked());

        // The controller drives the code label and flag for the phone field; setCountryCode and
        // phone() both go through it.
        phoneInputController = new PhoneNumberField(phoneInputView, findViewById(R.id.reg_confirmation_phone_code), flagView);

        toolbar = findViewById(R.id.reg_confirmation_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);

        // The overlay sits over the country code so a tap on it reaches the presenter rather than
        // the code view.
        findViewById(R.id.reg_confirmation_code_overlay).setOnClickListener(v -> presenter.onCodeOverlayClicked());
    }

    /**
     * Must run before the view is attached, because onAttachedToWindow calls straight into the
     * presenter.
     */
    void setPresenter(final RegConfirmationContract.RegConfirmationPresenter presenter) {
        this.presenter = presenter;
    }

    AuthFactory.Screen.Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    @Override
    public void onViewAppeared() {
        presenter.onViewAppeared();
        // Subscribes only for the stream's side effects; clear in onViewDisappeared disposes it
        // and keeps the container reusable for the next appearance.
        disposable.add(ViewHelper.keyboardHeightChanges(contentView)
                                .subscribe());

        // Focuses the phone field even when the email field is the one shown.
        KeyboardUtils.showKeyboard(phoneInputView);
    }

    @Override
    public void onViewDisappeared() {
        disposable.clear();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The presenter writes into the Bundle that SavedState created, so that Bundle is parceled
        // with the view state.
        final SavedState ss = new SavedState(super.onSaveInstanceState());

        presenter.saveState(ss.presenterState);

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;

        // Restores the presenter before the superclass state; the cast assumes the state came from
        // onSaveInstanceState above.
        presenter.restoreState(ss.presenterState);

        super.onRestoreInstanceState(ss.getSuperState());
    }

    private boolean onMenuItemClicked(final MenuItem item) {
        // Only the skip item is handled; returning false lets other items go to the default menu
        // handling.
        if (item.getItemId() == R.id.menu_skip) {
            KeyboardUtils.hideKeyboard(this);
            presenter.logoutAndGoBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setCountryCode(final String code) {
        // The false flag is passed to PhoneCodeItem as given; the controller then updates the code
        // label and flag.
        phoneInputController.bindCountry(new PhoneCodeItem(code, false));
    }

    @Override
    public void showError(final int errorTextId) {
        // The dialog only dismisses; the screen stays as it was.
        new AlertDialog.Builder(getContext())
                .setMessage(errorTextId)
                .setPositiveButton(R.string.common_ok, DialogListeners.dismissListener())
                .show();
    }

    @Override
    public void showPendingConfirmationInfo() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.auth_confirm_status_pending)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                    KeyboardUtils.hideKeyboard(this);
                    presenter.logoutAndGoBack();
                })
                .show();
    }

    @Override
    public void showProgress() {
        // Locks every input while a request runs so the contact cannot change under it;
        // hideProgress enables the same views again.
        flagView.setEnabled(false);
        phoneInputView.setEnabled(false);
        emailInputView.setEnabled(false);
        switchButton.setEnabled(false);
        registerButton.showProgress();
    }

    @Override
    public void hideProgress() {
        flagView.setEnabled(true);
        phoneInputView.setEnabled(true);
        emailInputView.setEnabled(true);
        switchButton.setEnabled(true);
        registerButton.hideProgress();
    }

    @Override
    public void setRegistrationEnabled(final boolean enabled) {
        // Changes only whether the button is enabled, leaving the progress state alone.
        registerButton.setButtonEnabled(enabled);
    }

    @Override
    public io.reactivex.Observable<String> phone() {
        // the country code goes first, then the number typed by the user
        return io.reactivex.Observable.combineLatest(new TextViewTextObservable(phoneInputView).startWith(phoneInputView.getText().toString()),
                               phoneInputController.getNumberChanges(),
                               (phone, code) -> String.format("%s %s", code, phone));
    }

    @Override
    public io.reactivex.Observable<String> email() {
        // Unlike phone(), the current text is not emitted first here.
        return new TextViewTextObservable(emailInputView);
    }

    @Override
    public void setTitle(final int textId) {
        titleView.setText(textId);
    }

    @Override
    public void setSwitchButtonTitle(final int textId) {
        switchButton.setText(textId);
    }

    @Override
    public void setSwitchButtonVisible(final boolean visible) {
        switchButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setPhoneInputVisible(final boolean visible) {
        // The code label and flag hide together with the phone field, so no part of the phone row
        // stays on screen.
        phoneInputView.setVisibility(visible ? VISIBLE : GONE);
        flagView.setVisibility(visible ? VISIBLE : GONE);
        codeView.setVisibility(visible ? VISIBLE : GONE);

        // Puts the cursor after any existing text when the field appears.
        if (visible) phoneInputView.setSelection(phoneInputView.getText().length());
    }

    @Override
    public void setEmailInputVisible(final boolean visible) {
        // INVISIBLE keeps the email field's space in the layout, while the phone views use GONE
        // and give their space up.
        emailInputView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        // The presenter decides whether the back press is handled here.
        return presenter.canGoBack();
    }

    @Override
    public String getScreenName() {
        return "Auth: Enter contact";
    }

    @Override
    public void onViewDestroyed() {
        // Removes this view from the registry when the screen is destroyed.
        ViewRegistry.unregister(this);
    }

    /**
     * Carries the presenter's Bundle along with the superclass view state through a Parcel.
     */
    private static final class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        final Bundle presenterState;

        SavedState(final Parcelable superState) {
            super(superState);
            // The Bundle is created here, so saveState always gets a non-null Bundle to write
            // into.
            presenterState = new Bundle();
        }

        SavedState(final Parcel in) {
            super(in);
            // The class loader lets the Bundle unmarshal any custom Parcelables the presenter
            // stored in it.
            presenterState = in.readBundle(getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            // Writes the Bundle after the superclass state, the same order in which the Parcel
            // constructor reads it back.
            out.writeBundle(presenterState);
        }
    }
}
