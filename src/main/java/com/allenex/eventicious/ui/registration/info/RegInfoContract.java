/*
 * Contract for the registration info screen, following a view, model, presenter and router split.
 * The model supplies customised texts and profile data, and the presenter pushes them into View2
 * between attachView and detachView. The presenter also reports button clicks to the router.
 */
package com.allenex.eventicious.ui.registration.info;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.allenex.eventicious.api.events.EventStrings;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.ui.registration.mvp.RegistrationContract;

import io.reactivex.Observable;

interface RegInfoContract {

    interface View2 {

        void setTitle(String title);

        void setText(String text);

        void setLoginButtonTitle(@StringRes int title);

        void setRegisterButtonVisible(boolean visible);

    }

    interface Model extends RegistrationContract.RegistrationDataSource {

        Observable<EventStrings.RegistrationInfo> getRegistrationInfo();

        /**
         * The model extends the registration data source and narrows getTracker to non-null, so
         * the presenter calls it without a null check.
         */
        @NonNull
        @Override
        Analytics getTracker();

    }

    interface Presenter extends RegistrationContract.RegistrationPresenter {

        /**
         * Subscriptions begin here and stay active until detachView, so the two calls are expected
         * to come in pairs.
         */
        void attachView(@NonNull View2 view);

        void detachView();

        void onLoginClicked();

        void onRegisterClicked();

    }

    interface Router extends RegistrationContract.RegistrationNavigator {

        void openSignIn();

        void openRegName();
    }

}
