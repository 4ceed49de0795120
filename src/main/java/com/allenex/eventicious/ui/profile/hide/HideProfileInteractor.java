/*
 * Hides the signed-in user's profile and then signs the user out of the current event. hide()
 * first sends the profile-hide API request. It then runs the completable that buildHideRequest
 * builds from the current event's id. If either step fails with an unauthorized error, the
 * sign-out step runs once more as a fresh completable. Any other error goes to the caller.
 */
package com.allenex.eventicious.ui.profile.hide;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

final class HideProfileInteractor implements HideProfileContract.Interactor {

  private final BundleApi.ProfileApi apiService;
  private final EventServices.EventManager eventsService;
  private final AuthContract.AuthOperations authService;
  private final Scheduler scheduler;
  private final Analytics profileStorage;

  HideProfileInteractor(BundleApi.ProfileApi apiService, EventServices.EventManager eventsService,
                        AuthContract.AuthOperations authService, Scheduler scheduler, Analytics profileStorage) {
    this.apiService = apiService;
    this.eventsService = eventsService;
    this.authService = authService;
    this.scheduler = scheduler;
    this.profileStorage = profileStorage;
  }

  @Override
  public Completable hide() {
    // onErrorResumeNext covers the hide call and the chained sign-out step. An unauthorized
    // failure from either one switches to a new sign-out completable. If that one also fails, its
    // error is not caught again.
    return apiService.hideProfile()
        .andThen(buildHideRequest())
        .onErrorResumeNext((Function<Throwable, CompletableSource>) error -> {
          if (ApiException.isUnauthorized(error)) {
            return buildHideRequest();
          } else {
            return Completable.error(error);
          }
        });
  }

  @Override
  public Analytics getProfileStorage() {
    return profileStorage;
  }

  /**
   * Reads the current event, takes its id and turns it into the completable built by
   * LogoutFunction for authService. subscribeOn moves the event lookup onto the injected database
   * scheduler.
   */
  private Completable buildHideRequest() {
    return eventsService.getEvent()
        .map(EventServices.EventData::getId)
        .flatMapCompletable(LogoutFunction.create(authService))
        .subscribeOn(scheduler);
  }
}
