/*
 * Android view for the name step. It inflates its layout under a dedicated theme, exposes the
 * input text as a stream, and turns presenter commands into enabled states, progress and alert
 * dialogs. It binds to the presenter when attached to the window and unbinds when detached.
 * Separately, it watches keyboard height while the screen is visible. Social login lives in a
 * child view that gets its own presenter and all activity results.
 */
package com.allenex.eventicious.ui.registration.name;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;

import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.auth.AuthToolbarView;
import com.allenex.eventicious.ui.common.activity.ActivityService;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.TextViewTextObservable;
import com.allenex.eventicious.ui.common.utils.ViewHelper;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.eventicious.ui.registration.social.SocialAuthContract;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Observable;

final class RegNameView
        extends FrameLayout
        implements
        RegName.NameView,
        ConfirmationView,
        BasePresenter.PresenterView,
        ContentView,
        ActivityService.ViewLifecycle {

    private RegName.Presenter presenter;
    private final SocialAuthContract.View socialView;

    /**
     * Holds only the keyboard-height subscription, which lives between onViewAppeared and
     * onViewDisappeared rather than between attach and detach.
     */
    private final io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

    private final AuthToolbarView toolbar;
    private final ScrollView contentView;
    private final EditText inputView;
    private final ProgressButton button;

    public RegNameView(@NonNull Context context) {
        this(context, null);
    }

    public RegNameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme wrapper applies the registration name style to every child inflated below.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration_Name), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_reg_name, this);

        // requireViewById fails at once if the layout lacks the content view, unlike the
        // findViewById lookups that follow.
        contentView = (ScrollView)ViewCompat.requireViewById(this, R.id.reg_name_content);

        inputView = (EditText)findViewById(R.id.reg_name_input);

        button = (ProgressButton)findViewById(R.id.reg_name_button);
        button.setHasProgress(true);
        button.setTitle(R.string.common_continue);

        final ColorStateList textColor = ContextCompat.getColorStateList(getContext(), R.color.text_color_button);

        if (textColor != null) {
            button.setTintColor(textColor);
        }

        // presenter is read at click time, so setPresenter must run before the user can tap.
        button.setOnClickListener(v -> presenter.onContinueClicked());

        toolbar = (AuthToolbarView)findViewById(R.id.reg_name_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);

        inputView.setOnEditorActionListener((textView, actionId, event) -> {
            // The keyboard Done key continues only for non-blank text; returning true consumes
            // every editor action, including Done on blank text.
            if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils2.isEmpty((CharSequence) inputView.getText().toString().trim())) {
                presenter.onContinueClicked();
            }

            return true;
        });

        socialView = (SocialAuthContract.View)findViewById(R.id.reg_name_social);
    }

    void setPresenter(@NonNull RegName.Presenter presenter) {
        this.presenter = presenter;
    }

    void setSocialPresenter(@NonNull SocialAuthContract.Presenter presenter) {
        socialView.setPresenter(presenter);
    }

    AuthFactory.ToolbarContract.View getToolbar() {
        return toolbar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching starts the presenter's name subscriptions; a view that is detached and
        // reattached subscribes again.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detachView();
    }

    @Override
    public void onViewAppeared() {
        // A height above zero is taken as an open keyboard, and the content scrolls toward its
        // end; the ScrollView clamps the target to its scroll range.
        disposable.add(ViewHelper.keyboardHeightChanges(contentView)
                .doOnNext((io.reactivex.functions.Consumer<Integer>) height -> {
                    if (height > 0) {
                        contentView.smoothScrollTo(0, contentView.getHeight());
                    }
                })
                .subscribe());
    }

    @Override
    public void onViewDisappeared() {
        disposable.clear();
    }

    @Override
    public Observable<String> name() {
        // A new observable is created on every call, and the presenter subscribes to it twice.
        return new TextViewTextObservable(inputView);
    }

    @Override
    public void setContinueEnabled(boolean isEnabled) {
        button.setButtonEnabled(isEnabled);
    }

    @Override
    public void showProgress() {
        // Progress locks the input and the social buttons; hideProgress undoes exactly these
        // steps.
        socialView.setEnabled(false);

        inputView.setEnabled(false);
        inputView.setAlpha(0.5f);

        button.showProgress();
    }

    @Override
    public void hideProgress() {
        socialView.setEnabled(true);

        inputView.setEnabled(true);
        inputView.setAlpha(1f);

        button.hideProgress();
    }

    @Override
    public void clearName() {
        inputView.setText("");
    }

    @Override
    public void showError(int action, @StringRes int textRes) {
        // Only the OK button reports the action back; dismissing the cancelable dialog with back
        // or an outside tap skips onErrorAcknowledged.
        new AlertDialog.Builder(getContext())
                .setMessage(textRes)
                .setCancelable(true)
                .setPositiveButton(R.string.common_ok, (dialogInterface, i) -> presenter.onErrorAcknowledged(action))
                .show();
    }

    private boolean onMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_exit:
                // Both menu items hide the keyboard from the focused view before handing off to
                // the presenter.
                KeyboardUtils.hideKeyboard(findFocus());
                presenter.skipRegistration();
                return true;
            case R.id.menu_skip:
                KeyboardUtils.hideKeyboard(findFocus());
                presenter.logoutAndGoBack();
                return true;
        }

        return false;
    }

    @Override
    public boolean onBackPressed() {
        KeyboardUtils.hideKeyboard(findFocus());

        // The presenter's answer is returned as this view's back result.
        return presenter.canGoBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All activity results go to the social child view; this view handles none itself.
        socialView.onActivityResult(requestCode, resultCode, data);
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "Auth: Enter last name";
    }

    @Override
    public void onViewDestroyed() {
        // Removes the view from the view registry on destroy; presenter detachment happens
        // separately in onDetachedFromWindow.
        ViewRegistry.unregister(this);
    }
}
