package com.allenex.eventicious.ui.registration.mvp;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ProfileRoute;

import io.reactivex.a;
import io.reactivex.i;
import io.reactivex.s;

/**
 * Subclasses inherit config, analytics, logout and profile lookup from here.
 */
public abstract class BaseRegistrationDataSource implements RegistrationContract.RegistrationDataSource {
	protected final EventServices.EventManager eventStore;

	private final AppConfig config;
	private final AuthContract.RegistrationSkipper authService;
	private final Analytics tracker;

	//--------------------------------------------------------------------------------------------
	// Creation

	protected BaseRegistrationDataSource(
			EventServices.EventManager eventStore,
			AppConfig config,
			AuthContract.RegistrationSkipper authService,
			Analytics tracker) {
		this.eventStore = eventStore;
		this.config = config;
		this.authService = authService;
		this.tracker = tracker;
	}

	//--------------------------------------------------------------------------------------------
	// Tracking

	@Override
	public Analytics getTracker() {
		return tracker;
	}

	//--------------------------------------------------------------------------------------------
	// Requests validation

	@Override
	public int getMaxAttempts() {
		// This is read from config on every call, so a changed setting applies without rebuilding
		// this source.
		return config.getRegistrationSettings().getMaxAttempts();
	}

	//--------------------------------------------------------------------------------------------
	// Profile management

	@Override
	public i<ProfileRoute> observeProfile() {
		return eventStore.observeProfileRoutes()
				.l(ComponentRxOperators.FirstGroupFinder.create());
	}

	//--------------------------------------------------------------------------------------------
	// Logout

	@Override
	public final a observeLogout() {
		// Logs out using the id of the current event. It is final so every subclass keeps this
		// behaviour.
		return eventStore.observeEvent()
				.e(EventServices.EventData::getId)
				.d(authService::logout);
	}

	//--------------------------------------------------------------------------------------------
	// Registration validation

	@Override
	public s<Boolean> isProfileIncomplete() {
		// A disabled profile route counts as an incomplete profile.
		return observeProfile()
				.e(route -> !route.isEnabled())
				.c(true);
	}
}
