/*
 * Provides the data shared by the registration screens. It supplies the analytics tracker, the
 * attempt limit from the registration settings, the profile route found in the events stream and
 * logout from the current event. Whether the profile is incomplete is derived from observeProfile,
 * so a subclass that overrides observeProfile also changes that answer. observeLogout is final.
 */
package com.allenex.eventicious.ui.registration.mvp;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ProfileRoute;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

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
		return config.getRegistrationSettings().getMaxAttempts();
	}

	//--------------------------------------------------------------------------------------------
	// Profile management

	@Override
	public Maybe<ProfileRoute> observeProfile() {
		// FirstGroupFinder reduces the events stream to at most one ProfileRoute; completing empty
		// means no route was found.
		return eventStore.observeEvents()
				.to(ComponentRxOperators.FirstGroupFinder.create());
	}

	//--------------------------------------------------------------------------------------------
	// Logout

	@Override
	public final Completable observeLogout() {
		// Takes the current event's id and hands it to the skipper's logout. The Completable
		// finishes or fails with that call.
		return eventStore.observeCurrentEvent()
				.map(EventServices.EventData::getId)
				.flatMapCompletable(authService::logout);
	}

	//--------------------------------------------------------------------------------------------
	// Registration validation

	@Override
	public Single<Boolean> isProfileIncomplete() {
		// Incomplete means the found route is disabled, and when no route is found the answer
		// defaults to true. An enabled route gives false, a disabled one true, and none gives
		// true.
		return observeProfile()
				.map(route -> !route.isEnabled())
				.toSingle(true);
	}
}
