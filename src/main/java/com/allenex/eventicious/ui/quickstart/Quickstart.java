/*
 * Declares the contracts of the quickstart sign-in screen. The view shows the attendee's name,
 * photo and company, and it renders states and error dialogs. The presenter reacts to the view's
 * clicks and lifecycle, and the navigator leaves the screen. The data source supplies the profile
 * info and runs the sign-in, both as Singles.
 */
package com.allenex.eventicious.ui.quickstart;

import com.allenex.eventicious.api.user.QuickstartInfo;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.mvp.RegistrationContract;

import io.reactivex.Single;

/**
 * Quickstart contracts.
 */

interface Quickstart
{
    interface View
    {
        void setName(String name);

        void setImage(String url);

        void setCompany(String company, String role);

        void setState(State state);

        void showProgress();

        void hideError();

        void showError(int errorCode, int messageId);

        enum State
        {
            /**
             * SIGNING_IN_1 marks a sign-in started by signIn(1), which the view sends from its
             * enter button. SIGNING_IN_2 marks one started by signIn(2), which comes from its edit
             * button.
             */
            LOADING, NETWORK_ERROR, CONTENT, SIGNING_IN_1, SIGNING_IN_2, SIGN_IN_ERROR
        }
    }

	interface Navigator extends RegistrationContract.Navigator
	{
		/**
		 * Opens {@link com.allenex.eventicious.ui.menu.MenuKey}
		 */
		void openMenu();

		/**
		 * Opens {@link com.allenex.eventicious.ui.registration.info.RegInfoKey}
		 */
		void openRegistration();

		/**
		 * Replaces current screen with a fresh registration screen
		 */
		void replaceWithRegistration();
	}

    interface Presenter extends RegistrationContract.Presenter
    {
        void attach(View view);

        void detach();

        void signIn(int action);

        void retry();

		void onErrorConfirmed(int errorCode);

        void changeUser();
    }

    interface DataSource extends RegistrationContract.DataSource
    {
        Single<QuickstartInfo> getQuickstartInfo();

        Single<PostAuth.Action> signIn();
    }
}
