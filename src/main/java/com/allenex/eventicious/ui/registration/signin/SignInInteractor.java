/*
 * Data side of the sign-in screen: answers the presenter's questions from the attendee picked
 * earlier in the flow, the current event and the profile stream, and performs the PIN login. The
 * attendee may be null. Each use of it is null-checked and falls back to an empty result, false,
 * true, an error or a PIN length of 4, as fits. sendPin logs in against the current event's id,
 * records the outcome in analytics and passes the result through the post-auth mapper, which turns
 * it into the next action.
 */
package com.allenex.eventicious.ui.registration.signin;

import com.allenex.eventicious.api.rest.RestApi;
import com.allenex.eventicious.api.user.PinStatus;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.auth.AuthException;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ProfileRoute;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationDataSource;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.functions.Predicate;

final class SignInInteractor extends BaseRegistrationDataSource implements SignInContract.Model
{
    private final RestApi.UserApi userApi;
    private final PostAuth.ActionMapper postAuth;
    private final AttendeeModel attendee;
    private final AuthContract.AuthOperations authOperations;

    /**
     * Fixed at construction from AuthInfo in SignInKey, and reported to analytics next to the
     * attendee's own length from getPinLength.
     */
    private final int pinLength;

    SignInInteractor(final EventServices.EventManager eventManager, final AppConfig appConfig,
                     final AuthContract.RegistrationSkipper authRegistration,
                     final AuthContract.AuthOperations authOperations,
                     final RestApi.UserApi userApi,
                     final Analytics analytics,
                     final PostAuth.ActionMapper postAuth,
                     final AttendeeModel attendee,
                     final int pinLength)
    {
        super(eventManager, appConfig, authRegistration, analytics);

        this.userApi = userApi;
        this.postAuth = postAuth;
        this.attendee = attendee;
        this.authOperations = authOperations;
        this.pinLength = pinLength;
    }

    @Override
    public Maybe<String> getAttendeeIdStream()
    {
        // Emits the attendee's contact, not its id. The Maybe completes empty when there is no
        // attendee or the contact is null, because a null from the callable means no value.
        return Maybe.fromCallable(() -> (attendee != null) ? attendee.getContact() : null);
    }

    @Override
    public Single<PostAuth.Action> sendPin(final String pin)
    {
        // An event id of -1 is dropped by the filter, so no login call is made for it. The
        // analytics hooks run around the login before postAuth maps its result.
        return eventStore
                .getCurrentEvent()
                .map(EventServices.EventData::getId)
                .filter((Predicate<Long>) eventId -> eventId != -1L)
                .flatMapSingle(eventId -> authOperations.login(eventId, pin))
                .doOnSuccess(creds ->
                {
                    // Logs both the configured length and the attendee-derived length, which can
                    // differ, e.g. 4 and 6.
                    getTracker().trackLogin(pinLength, getPinLength());
                })
                .doOnError(error ->
                {
                    // Only AuthException failures count as login errors in analytics; every error
                    // still reaches the subscriber.
                    if (error instanceof AuthException)
                    {
                        getTracker().trackLoginError();
                    }
                })
                .compose(postAuth);
    }

    @Override
    public Single<Boolean> isAttendeeMissing()
    {
        // The profile value itself is ignored and only decides when the answer comes. If
        // observeProfile yields nothing, the answer is true.
        return observeProfile()
                .map(profile -> attendee == null)
                .toSingle(true);
    }

    @Override
    public Single<Boolean> isNotLoading()
    {
        // True only when the emitted profile route requires confirmation; an empty profile stream
        // gives false.
        return observeProfile()
                .map(ProfileRoute::isConfirmationRequired)
                .toSingle(false);
    }

    @Override
    public Single<Boolean> isPhoneContact()
    {
        return Single.fromCallable(() ->
                (attendee != null) && (attendee.getContactType() == AttendeeModel.ContactType.PHONE));
    }

    @Override
    public Single<Boolean> hasPhoneContact()
    {
        // Stricter than isPhoneContact: the attendee also needs a non-null id, and the contract's
        // resendVisible answers with this check.
        return Single.fromCallable(() ->
                (attendee != null) && (attendee.getId() != null) && (attendee.getContactType() == AttendeeModel.ContactType.PHONE));
    }

    @Override
    public Single<PinStatus> getPinStatus()
    {
        return eventStore
                .getCurrentEvent()
                .map(EventServices.EventData::getId)
                .flatMapSingle(eventId ->
                {
                    final String attendeeId = (attendee != null) ? attendee.getId() : null;

                    // A missing attendee id becomes a NullPointerException error in the stream
                    // rather than a thrown exception, so the subscriber's error path handles it.
                    return (attendeeId == null) ? Single.error(new NullPointerException("attendeeId cannot be null")) :
                            userApi.getPinStatus(eventId, attendeeId);
                });
    }

    @Override
    public boolean takePinRequest()
    {
        // A missing attendee gives false; otherwise the attendee's own takePinRequest decides.
        return (attendee != null) && attendee.takePinRequest();
    }

    public int getPinLength()
    {
        // Falls back to 4 digits when no attendee was picked.
        return (attendee == null) ? 4 : attendee.getPinLength();
    }
}
