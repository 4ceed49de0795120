/*
 * Declares the contracts of the name-entry registration screen. The view supplies the typed name
 * and shows progress and errors. The model looks the name up and runs social login. The navigator
 * moves to search, sign-up or the menu, and the presenter ties these together.
 */
package com.allenex.eventicious.ui.registration.name;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.mvp.RegistrationContract;
import com.allenex.eventicious.ui.registration.social.AuthProvider;

import io.reactivex.Observable;
import io.reactivex.Single;

interface RegName {

    interface NameView {

        Observable<String> name();

        void setContinueEnabled(boolean isEnabled);

        void showProgress();

        void hideProgress();

        void clearName();

        /**
         * The action value is handed back unchanged to Presenter.onErrorAcknowledged once the user
         * confirms the message.
         */
        void showError(int action, @StringRes int textRes);
    }

    interface Model extends RegistrationContract.RegistrationDataSource {

        /**
         * Outcome of findUser that the presenter maps either to a navigation or to an error
         * dialog.
         */
        enum Command {
            SHOW_SEARCH_RESULT,
            SHOW_SIGN_UP,
            SHOW_USER_NOT_FOUND_ERROR
        }

        Single<Command> findUser(@NonNull String name);

        Single<PostAuth.Action> authenticateSocial(@NonNull AuthProvider.AuthProfile authProfile);

        void onBackPressed();
    }

    interface Navigator extends RegistrationContract.RegistrationNavigator {

        void openSearch(@NonNull String name);

        void openSignUp(@NonNull String name);

        void openMenu();
    }

    interface Presenter extends RegistrationContract.RegistrationPresenter, AuthProvider.AuthProviderListener {

        void attachView(@NonNull NameView view);

        void detachView();

        void onContinueClicked();

        void onErrorAcknowledged(int action);
    }

}
