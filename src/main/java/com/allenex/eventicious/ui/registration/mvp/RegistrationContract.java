package com.allenex.eventicious.ui.registration.mvp;

import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.components.ProfileRoute;

import io.reactivex.a;
import io.reactivex.i;
import io.reactivex.s;

public interface RegistrationContract {
	interface RegistrationPresenter {
		void logoutAndGoBack();

		void skipRegistration();

		boolean canGoBack();
	}

	interface RegistrationDataSource {
		i<ProfileRoute> observeProfile();

		/**
		 * Observe completion of the logout operation.
		 */
		a observeLogout();

		Analytics getTracker();

		int getMaxAttempts();

		/**
		 * True when the profile route is disabled, as BaseRegistrationDataSource computes it.
		 */
		s<Boolean> isProfileIncomplete();
	}

	interface RegistrationNavigator {
		void openEvents();

		void goBack();

		/**
		 * BaseRegistrationPresenter.canGoBack answers directly from this.
		 */
		boolean hasBackStack();
	}
}
