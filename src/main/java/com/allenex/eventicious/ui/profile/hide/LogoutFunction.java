/*
 * Turns an event id into the Completable that signs out of that event. Its Function<Long,
 * CompletableSource> shape lets it go straight into flatMapCompletable on a stream of event ids.
 */
package com.allenex.eventicious.ui.profile.hide;

import com.allenex.eventicious.services.auth.AuthContract;

import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

/**
 * Signs the user out of the event with the given id.
 */
final class LogoutFunction implements Function<Long, CompletableSource> {

  private final AuthContract.AuthOperations authService;

  private LogoutFunction(AuthContract.AuthOperations authService) {
    this.authService = authService;
  }

  static LogoutFunction create(AuthContract.AuthOperations authService) {
    return new LogoutFunction(authService);
  }

  @Override
  public CompletableSource apply(Long eventId) {
    // Passes false as the second argument of logout for every event id.
    return authService.logout(eventId, false);
  }
}
