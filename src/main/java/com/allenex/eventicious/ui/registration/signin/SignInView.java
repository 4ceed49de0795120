/*
 * Sign-in screen that reads a PIN from a text field and shows it twice: as dots marking which
 * positions are still empty, and as a row of characters in IdView. Every text change runs
 * processPin, which trims the input to the pin length and pads it with spaces. The padded string
 * then goes into a behavior relay that the presenter reads through pin(). The presenter, injected
 * by setPresenter, is attached and detached as the view enters and leaves the window. It drives
 * the rest of the screen through the SignInContract.View methods. Until setPinLength sets the
 * number of digits, the dots array is empty and any typed text is cut away.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.text.InputFilters;
import com.allenex.eventicious.text.TextWatcherAdapter;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.auth.AuthToolbarView;
import com.allenex.eventicious.ui.common.DotsView;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.ProgressBarTints;
import com.allenex.eventicious.ui.common.utils.ViewHelper;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.Collections;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

final class SignInView extends FrameLayout
        implements ConfirmationView, BasePresenter.RefreshListener, ContentView, SignInContract.View
{
    private final AuthToolbarView toolbar
            ;
    private final TextView messageTitleView
            ;
    private final TextView messageValueView
            ;
    private final ProgressBar progressView
            ;
    private final Button registerButton
            ;

    private final Button resendButton
            ;

    private final EditText editText;

    private final View contentView
            ;
    private final DotsView dotsView
            ;
    private final IdView idView
            ;
    /**
     * Starts at "" and replays the latest value to each new subscriber, so the presenter sees the
     * current pin as soon as it subscribes. Equal values are emitted again, not dropped.
     */
    private final Relay<String> pinRelay = BehaviorRelay.createDefault("");
    /**
     * Holds subscriptions made in onViewAppeared. clear() in onViewDisappeared disposes them but
     * leaves the container usable for the next appearance.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Click, menu and lifecycle callbacks dereference this without a null check, so setPresenter
     * must run first.
     */
    private SignInContract.Presenter presenter;
    /**
     * One flag per PIN position, true where the padded pin holds a space. setPinLength replaces
     * the array, and processPin refills it in place.
     */
    private boolean[] dots = {};

    private String screenName;

    public SignInView(final Context context)
    {
        this(context, null);
    }

    public SignInView(final Context context, @Nullable final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SignInView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr)
    {
        // Wraps the context in the sign-in theme before inflating, so the layout and later
        // getContext() calls resolve attributes from that theme.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration_SignIn), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_sign_in, this);

        contentView = findViewById(R.id.enter_id_content);
        dotsView = findViewById(R.id.enter_id_dots);
        idView = findViewById(R.id.enter_id_text);
        messageTitleView = findViewById(R.id.enter_id_message_title);
        messageValueView = findViewById(R.id.enter_id_message_value);
        progressView = findViewById(R.id.enter_id_progress);
        ProgressBarTints.setIndeterminateTint(progressView, ContextCompat.getColor(getContext(), R.color.lightish_blue));
        registerButton = findViewById(R.id.enter_id_register);
        registerButton.setOnClickListener(v -> presenter.onRegisterClicked());
        resendButton = findViewById(R.id.enter_id_resend_pin);
        resendButton.setOnClickListener(v -> presenter.onResendClicked());
        toolbar = findViewById(R.id.enter_id_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuClick);
        editText = findViewById(R.id.enter_id_input);
        editText.setFilters(new InputFilter[] {InputFilters.create(Locale.getDefault(), false, false)
        });
        editText.setOnEditorActionListener((v, actionId, event) ->
        {
            // Done re-emits the padded pin even when it has not changed, giving the presenter a
            // fresh value to act on.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                final String pin = processPin();
                pinRelay.accept(pin);
                return true;
            }

            return false;
        });

        editText.addTextChangedListener(new TextWatcherAdapter()
        {
            @Override
            public void afterTextChanged(final Editable s)
            {
                // processPin must run first, because it trims the text and fills dots, which the
                // dots view then draws. Trimming edits the Editable and re-enters this method. The
                // nested call updates the views and relay with the trimmed text, then the outer
                // call repeats the same updates.
                final String pin = processPin();
                dotsView.setDots(dots);
                idView.setText(pin);
                pinRelay.accept(pin);
            }
        });
    }

    void setPresenter(final SignInContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    AuthFactory.Toolbar.ToolbarProvider getToolbar()
    {
        return toolbar;
    }

    private boolean onMenuClick(final MenuItem item)
    {
        if (item.getItemId() == R.id.menu_skip)
        {
            // Hides the keyboard from whichever view holds focus before handing off to the
            // presenter.
            KeyboardUtils.hide(findFocus());
            presenter.onSkipClicked();
            return true;
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Pairing this with detachView in onDetachedFromWindow keeps the presenter bound only
        // while the view is in a window.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    @Override
    public void onViewAppeared()
    {
        // Only the subscription matters; its emissions are ignored. Focus then goes to the input
        // field.
        disposable.add(ViewHelper.keyboardHeightChanges(contentView).subscribe());
        KeyboardUtils.requestFocus(editText);
    }

    @Override
    public void onViewDisappeared()
    {
        disposable.clear();
    }

    @Override
    public Observable<String> pin()
    {
        return pinRelay;
    }

    @Override
    public void setScreenName(final String screenName)
    {
        this.screenName = screenName;
    }

    @Override
    public void showMessage(@Nullable final String message)
    {
        // Null or empty hides both rows. The title keeps its space (INVISIBLE) while the value
        // collapses (GONE).
        messageTitleView.setVisibility(TextUtils.isEmpty(message) ? INVISIBLE : VISIBLE);
        messageValueView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        messageValueView.setText(message);
    }

    @Override
    public void setPinLength(final int length)
    {
        // The new all-false array is filled by processPin, which also trims longer text, e.g.
        // "123456" with length 4 becomes "1234".
        this.dots = new boolean[length];
        processPin();
        dotsView.setDots(dots);
    }

    @Override
    public void setRegisterButtonVisible(final boolean visible)
    {
        registerButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setRegisterButtonTitle(@StringRes final int titleId)
    {
        registerButton.setText(titleId);
    }

    @Override
    public void setSendPinButtonVisible(final boolean visible)
    {
        resendButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setSendPinButtonEnabled(final boolean enabled)
    {
        resendButton.setEnabled(enabled);
    }

    @Override
    public void setSendPinButtonTitle(@StringRes final int titleId, @Nullable final Object... formatArgs)
    {
        // Resources.getString fills the resource's placeholders from formatArgs.
        resendButton.setText(getResources().getString(titleId, formatArgs));
    }

    @Override
    public void showProgress()
    {
        // Blocks input while a request runs and dims the character row to 30% opacity;
        // hideProgress undoes all three changes.
        progressView.setVisibility(VISIBLE);
        editText.setEnabled(false);
        idView.setAlpha(0.3f);
    }

    @Override
    public void hideProgress()
    {
        progressView.setVisibility(GONE);
        editText.setEnabled(true);
        idView.setAlpha(1);
    }

    @Override
    public void showError(@StringRes final int messageId)
    {
        // The one-argument form goes through SignInErrors; the overload below uses a dialog
        // instead.
        SignInErrors.show(this, messageId);
    }

    @Override
    public void showError(@StringRes final int messageId, @Nullable final Runnable action)
    {
        // The optional action runs only when OK is pressed; a null action just closes the dialog.
        new AlertDialog.Builder(getContext()).setMessage(messageId).setPositiveButton(R.string.common_ok, (d, w) ->
        {
            if (action != null)
            {
                action.run();
            }
        })
                .show();
    }

    @Override
    public void showPendingConfirmationInfo()
    {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.auth_confirm_status_pending)
                .setPositiveButton(R.string.common_ok, (d, w) -> presenter.onSkipClicked()).show();
    }

    @Override
    public void clearPin()
    {
        // Emptying the field fires afterTextChanged, which marks every dot empty and emits an
        // all-space pin of the current length.
        editText.setText("");
    }

    @Override
    public void showKeyboard()
    {
        KeyboardUtils.show(editText);
    }

    @Override
    public boolean onBackPressed()
    {
        // Hides the keyboard before the presenter decides whether back is consumed.
        KeyboardUtils.hide(findFocus());
        return presenter.onBackPressed();
    }

    // Trims the input to the pin length, pads it with spaces and marks the empty positions in dots
    private String processPin()
    {
        final Editable editable = editText.getText();

        if (editable.length() > dots.length)
        {
            // The extra text is cut in place, which changes the EditText itself and fires the text
            // watcher again.
            editable.replace(dots.length, editable.length(), "");
        }

        final String pin;
        if (editable.length() < dots.length)
        {
            // Worked case: length 4 and input "12" give "12" plus two spaces, and dots false,
            // false, true, true.
            pin = editable.toString().concat(TextUtils.join("", Collections.nCopies(dots.length - editable.length(), " ")));
        }
        else
        {
            pin = editable.toString();
        }

        for (int i = 0; i < dots.length; ++i)
        {
            // Any space counts as empty wherever it appears in pin, not only in the padding.
            dots[i] = (pin.charAt(i) == ' ');
        }

        return pin;
    }

    @Nullable
    @Override
    public String getScreenName()
    {
        // Null until the presenter calls setScreenName.
        return screenName;
    }

    @Override
    public void onViewDestroyed()
    {
        // Unregisters this view from ViewRegistry once it is destroyed.
        ViewRegistry.remove(this);
    }
}
