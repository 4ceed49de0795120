/*
 * Handles the ways of leaving registration. canGoBack asks the navigator. logoutAndGoBack records
 * a cancellation, logs out on the io scheduler, then navigates back on the main thread.
 * skipRegistration records the same cancellation and opens the events screen without logging out.
 */
package com.allenex.eventicious.ui.registration.mvp;

public abstract class BaseRegistrationPresenter implements RegistrationContract.RegistrationPresenter {
	private final RegistrationContract.RegistrationDataSource dataSource;
	private final RegistrationContract.RegistrationNavigator navigator;

	//--------------------------------------------------------------------------------------------
	// Creation

	protected BaseRegistrationPresenter(RegistrationContract.RegistrationDataSource dataSource, RegistrationContract.RegistrationNavigator navigator) {
		this.navigator = navigator;
		this.dataSource = dataSource;
	}

	//--------------------------------------------------------------------------------------------
	// Back navigation

	@Override
	public boolean canGoBack() {
		return navigator.hasBackStack();
	}

	@Override
	public void logoutAndGoBack() {
		dataSource.getTracker().trackRegistrationCanceled();

		// Navigation runs only when logout completes, so if logout fails the user stays on this
		// screen.
		dataSource.observeLogout()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(GoBackAction.create(navigator));
	}

	//--------------------------------------------------------------------------------------------
	// Skipping

	@Override
	public void skipRegistration() {
		dataSource.getTracker().trackRegistrationCanceled();

		// Unlike logoutAndGoBack there is no logout, and the history is replaced with the events
		// screen.
		navigator.openEvents();
	}
}
