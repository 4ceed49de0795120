package com.allenex.eventicious.ui.registration.signup.name;

import com.allenex.eventicious.ui.registration.mvp.RegistrationContract;
import com.allenex.eventicious.ui.registration.signup.Name;

import io.reactivex.Observable;

interface RegSignUpNameContract {

    /**
     * Adds the last name passed in through the screen key to the shared registration data source.
     */
    interface LastNameSource extends RegistrationContract.RegistrationDataSource {
        String getInitialLastName();
    }

    interface View2 {
        void setCanContinue(final boolean canContinue);

        /**
         * Reactive first name source.
         * Provides subscriber with new first name every time the first name InputText is changed.
         *
         * @return first name source
         */
        Observable<String> firstName();

        /**
         * Reactive last name source.
         * Provides subscriber with new last name every time the last name InputText is changed.
         *
         * @return last name source
         */
        Observable<String> lastName();

        /**
         * Called once per attach, before the name streams are subscribed.
         */
        void setInitialLastName(final String lastName);

    }

    interface Presenter extends RegistrationContract.RegistrationPresenter {
        void attach(View2 view);

        void detach();

        void onContinue();
    }

    interface Router extends RegistrationContract.RegistrationNavigator {
        /**
         * Receives the last Name built from the fields. It is only called once at least one Name
         * exists.
         */
        void navigateToConfirmation(Name name);
    }

}
