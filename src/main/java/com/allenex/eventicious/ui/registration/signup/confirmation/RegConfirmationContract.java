package com.allenex.eventicious.ui.registration.signup.confirmation;

import android.os.Bundle;

import com.allenex.eventicious.api.events.components.ProfileComponent.ConfirmationType;
import com.allenex.eventicious.ui.registration.RegistrationInfo;
import com.allenex.eventicious.ui.registration.mvp.RegistrationContract;

import io.reactivex.s;

import java.util.EnumSet;

/**
 * MVP contract for the registration contact-confirmation screen: the view, presenter, model and
 * router it needs.
 */
interface RegConfirmationContract {

    /**
     * Operations the presenter calls on the screen. phone() and email() expose the typed text as
     * streams.
     */
    interface ContactView {

        void setCountryCode(String code);

        void showError(int errorTextId);

        void showPendingConfirmationInfo();

        void showProgress();

        void hideProgress();

        void setRegistrationEnabled(boolean enabled);

        io.reactivex.l<String> phone();

        io.reactivex.l<String> email();

        void setTitle(int textId);

        void setSwitchButtonTitle(int textId);

        void setSwitchButtonVisible(boolean visible);

        void setPhoneInputVisible(boolean visible);

        void setEmailInputVisible(boolean visible);
    }

    interface RegConfirmationPresenter extends RegistrationContract.RegistrationPresenter {

        void detachView();

        void saveState(Bundle outState);

        void attachView(ContactView view);

        void onCodeOverlayClicked();

        void restoreState(Bundle savedState);

        void onSwitchTypeClicked();

        void onRegisterClicked();
    }

    /**
     * Data side of the screen. setPhone and setEmail only store values; registrationInfo reads
     * them when it runs and needs the one matching the confirmation type to be non-empty.
     */
    interface RegConfirmationModel extends RegistrationContract.RegistrationDataSource {

        s<String> countryCodes();

        void setConfirmationType(ConfirmationType type);

        void setPhone(String phone);

        void setEmail(String email);

        void logEvent(String event);

        void selectCountry(String country);

        io.reactivex.l<EnumSet<ConfirmationType>> confirmationTypes();

        io.reactivex.i<ConfirmationType> confirmationTypeStream();

        s<RegistrationInfo> registrationInfo();
    }

    interface RegConfirmationRouter extends RegistrationContract.RegistrationNavigator {

        void startConfirmation();

        void stopConfirmation();
    }
}
