/*
 * Declares the contracts for the registration screens. The presenter handles leaving or skipping
 * registration, the data source supplies the profile, logout, tracking and limits, and the
 * navigator moves between registration, the events screen and earlier history.
 */
package com.allenex.eventicious.ui.registration.mvp;

import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.components.ProfileRoute;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public interface RegistrationContract {
	interface RegistrationPresenter {
		void logoutAndGoBack();

		void skipRegistration();

		boolean canGoBack();
	}

	interface RegistrationDataSource {
		/**
		 * Completes empty when no profile route exists.
		 */
		Maybe<ProfileRoute> observeProfile();

		/**
		 * Observe completion of the logout operation.
		 */
		Completable observeLogout();

		Analytics getTracker();

		int getMaxAttempts();

		/**
		 * True when registration still needs profile data, including when no profile route exists.
		 */
		Single<Boolean> isProfileIncomplete();
	}

	interface RegistrationNavigator {
		void openEvents();

		void goBack();

		/**
		 * In the shared navigator, answering also moves back one screen when it returns true.
		 */
		boolean hasBackStack();
	}

	/*
	 * The contracts above under the names the quickstart screen uses.
	 */

	interface Presenter extends RegistrationPresenter {
	}

	interface DataSource extends RegistrationDataSource {
	}

	interface Navigator extends RegistrationNavigator {
	}
}
