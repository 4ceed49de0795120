package com.allenex.eventicious.ui.registration.signin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.allenex.eventicious.api.user.PinStatus;
import com.allenex.eventicious.services.analytics.Analytics;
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

        /**
         * True once when the PIN is to be sent as the screen opens (an attendee picked in the
         * search).
         */
        boolean takePinRequest();

        /**
         * The number of digits of the attendee's PIN.
         */
        int getPinLength();

        /*
         * The calls above under the names SignInPresenter uses.
         */

        default Single<PostAuth.Action> signIn(final String pin)
        {
            return sendPin(pin);
        }

        /**
         * True when the user enters an ID of their own, with no attendee found or registered
         * before.
         */
        default Single<Boolean> existingIdMode()
        {
            return isAttendeeMissing();
        }

        /**
         * True when the PIN can be sent again: the attendee is known and has a phone contact.
         */
        default Single<Boolean> resendVisible()
        {
            return hasPhoneContact();
        }

        /**
         * True when registration is closed, so a user without an ID can only ask for theirs.
         */
        default Single<Boolean> forgotPinMode()
        {
            return isNotLoading();
        }

        /**
         * True when a PIN has just been sent to the attendee's phone.
         */
        default Single<Boolean> pinSent()
        {
            return isPhoneContact();
        }

        default Analytics analytics()
        {
            return getTracker();
        }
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

        /**
         * The skip menu item: signs out and leaves the flow.
         */
        void onSkipClicked();

        boolean onBackPressed();
    }

    interface Navigator extends RegistrationContract.RegistrationNavigator
    {
        /**
         * SignInNavigator continues to the name step with a RegNameKey.
         */
        void navigateNext();

        /**
         * Registration goes on at the name step, the same as navigateNext.
         */
        default void openRegistration()
        {
            navigateNext();
        }
    }
}
