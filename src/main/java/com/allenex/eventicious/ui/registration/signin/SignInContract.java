package com.allenex.eventicious.ui.registration.signin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.allenex.eventicious.api.user.PinStatus;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.mvp.RegistrationContract;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Contract between the sign-in view, its presenter, data source and navigator.
 */
interface SignInContract
{
    interface View
    {
        void setScreenName(final String screenName);

        /**
         * Emits the pin padded with spaces to the pin length; SignInView emits on every edit and
         * on the Done action.
         */
        Observable<String> pin();

        void showMessage(@Nullable final String message);

        void setPinLength(final int length);

        void showProgress();

        void hideProgress();

        void showError(@StringRes final int messageId);

        /**
         * action, when non-null, runs after the user confirms the error.
         */
        void showError(@StringRes final int messageId, @Nullable final Runnable action);

        void showPendingConfirmationInfo();

        void clearPin();

        void showKeyboard();

        void setRegisterButtonVisible(final boolean visible);

        void setRegisterButtonTitle(@StringRes final int titleId);

        void setSendPinButtonVisible(final boolean visible);

        void setSendPinButtonEnabled(final boolean enabled);

        void setSendPinButtonTitle(@StringRes final int titleId, @Nullable final Object... formatArgs);
    }

    interface Model extends RegistrationContract.RegistrationDataSource
    {
        /**
         * The implementation yields the attendee's contact, not an id.
         */
        Maybe<String> getAttendeeIdStream();

        Single<PostAuth.Action> sendPin(final String pin);

        Single<Boolean> isAttendeeMissing();

        Single<Boolean> isNotLoading();

        Single<Boolean> isPhoneContact();

        Single<Boolean> hasPhoneContact();

        Single<PinStatus> getPinStatus();
    }

    interface Presenter extends RegistrationContract.RegistrationPresenter
    {
        /**
         * SignInView calls attachView and detachView from window attach and detach.
         */
        void attachView(@NonNull final View view);

        void detachView();

        void onRegisterClicked();

        void onResendClicked();
    }

    interface Navigator extends RegistrationContract.RegistrationNavigator
    {
        /**
         * SignInNavigator continues to the name step with a RegNameKey.
         */
        void navigateNext();
    }
}
