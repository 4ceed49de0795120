/*
 * Declares the pieces of the sign-up contact confirmation screen: a view that shows a phone or
 * email input and reports the typed text as observables, a presenter driven by view lifecycle and
 * click callbacks, a model that holds the chosen confirmation type and contact values, and a
 * router that extends the registration navigator. The view calls attachView when it joins a window
 * and detachView when it leaves, so presenter calls into the view belong between the two. The
 * model's default methods only forward to its abstract methods, so an implementation supplies just
 * the abstract ones. Presenter state crosses configuration changes through the Bundle given to
 * saveState and restoreState.
 */
package com.allenex.eventicious.ui.registration.signup.confirmation;

import android.os.Bundle;

import com.allenex.eventicious.api.events.components.ProfileComponent.ConfirmationType;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.ui.registration.RegistrationInfo;
import com.allenex.eventicious.ui.registration.mvp.RegistrationContract;

import io.reactivex.Single;

import java.util.EnumSet;

interface RegConfirmationContract {

    interface ContactView {

        void setCountryCode(String code);

        /**
         * Takes a string resource id, not message text.
         */
        void showError(int errorTextId);

        void showPendingConfirmationInfo();

        void showProgress();

        void hideProgress();

        void setRegistrationEnabled(boolean enabled);

        /**
         * Emits the phone text as it changes; the view's implementation puts the country code in
         * front of the typed number.
         */
        io.reactivex.Observable<String> phone();

        io.reactivex.Observable<String> email();

        void setTitle(int textId);

        void setSwitchButtonTitle(int textId);

        void setSwitchButtonVisible(boolean visible);

        void setPhoneInputVisible(boolean visible);

        void setEmailInputVisible(boolean visible);
    }

    interface RegConfirmationPresenter extends RegistrationContract.RegistrationPresenter {

        void detachView();

        /**
         * The screen shows again, as after the country selector over it.
         */
        void onViewAppeared();

        /**
         * Writes into a Bundle owned by the caller; restoreState later reads the same Bundle back.
         */
        void saveState(Bundle outState);

        void attachView(ContactView view);

        void onCodeOverlayClicked();

        void restoreState(Bundle savedState);

        void onSwitchTypeClicked();

        void onRegisterClicked();
    }

    interface RegConfirmationModel extends RegistrationContract.RegistrationDataSource {

        /**
         * Resolves to exactly one code; the implementation falls back through several sources and
         * then a fixed default.
         */
        Single<String> countryCodes();

        void setConfirmationType(ConfirmationType type);

        void setPhone(String phone);

        void setEmail(String email);

        void logEvent(String event);

        void selectCountry(String country);

        /**
         * Emits the confirmation types the current event allows, and an empty set when the event
         * has no profile route component.
         */
        io.reactivex.Observable<EnumSet<ConfirmationType>> confirmationTypes();

        /**
         * Completes empty while no confirmation type has been set.
         */
        io.reactivex.Maybe<ConfirmationType> confirmationTypeStream();

        /**
         * Sends the registration request built from the stored type and contact values and emits
         * the request paired with its response.
         */
        Single<RegistrationInfo> registrationInfo();

        /*
         * The calls above under the names RegConfirmationPresenter uses.
         */

        default Single<String> countryCode() {
            return countryCodes();
        }

        default io.reactivex.Maybe<ConfirmationType> confirmationType() {
            return confirmationTypeStream();
        }

        default Analytics analytics() {
            return getTracker();
        }

        default Single<RegistrationInfo> register() {
            return registrationInfo();
        }

        /**
         * Keeps the registered attendee's name for the screens after this one.
         */
        default void saveAttendeeName(String name) {
            logEvent(name);
        }

        default void setCountryCode(String code) {
            selectCountry(code);
        }
    }

    interface RegConfirmationRouter extends RegistrationContract.RegistrationNavigator {

        void startConfirmation();

        void stopConfirmation();
    }
}
