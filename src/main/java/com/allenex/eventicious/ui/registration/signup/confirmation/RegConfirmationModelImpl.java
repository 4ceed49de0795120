/*
 * Backs the confirmation screen with state and network calls. The phone and email setters store
 * the latest contact values, and the confirmation type lives in an AtomicReference supplied by the
 * caller. registrationInfo reads that type, rejects a contact that is empty, builds a
 * RegistrationRequest for the current event, sends it, and on success records the attendee id and
 * contact kind in AttendeeModel before asking the event actions to refresh the event. countryCodes
 * and confirmationTypes derive their values from the country model and the event stream, each with
 * a fallback when nothing is found.
 */
package com.allenex.eventicious.ui.registration.signup.confirmation;

import android.support.v4.util.Pair;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.components.ProfileComponent.ConfirmationType;
import com.allenex.eventicious.api.user.RegistrationRequest;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract.RegistrationSkipper;
import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ProfileRoute;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.eventicious.ui.country.CountryCodeModel;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.RegistrationInfo;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationDataSource;
import com.allenex.eventicious.ui.registration.signup.Name;

import io.reactivex.internal.functions.Functions;
import io.reactivex.Single;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

final class RegConfirmationModelImpl extends BaseRegistrationDataSource implements RegConfirmationContract.RegConfirmationModel {

    private final CountryCodeModel countryCodeModel;
    /**
     * Supplied by the caller, so other holders of the same reference see the type set here; a null
     * value makes confirmationTypeStream empty.
     */
    private final AtomicReference<ConfirmationType> confirmationType;
    private final BundleApi.RegistrationApi registrationApi;
    private final AttendeeModel attendeeModel;
    private final EventServices.EventManager attendeeService;
    private final EventServices.CurrentEventActions sessionRegistrar;
    private final Name name;

    /**
     * Both stay null until the setters run; registrationInfo treats null and empty the same
     * through TextUtils2.isEmpty.
     */
    private String phone;
    private String email;

    RegConfirmationModelImpl(final EventServices.EventManager attendeeService,
                             final AppConfig appConfig,
                             final RegistrationSkipper registrationSkipper,
                             final EventServices.CurrentEventActions sessionRegistrar,
                             final CountryCodeModel countryCodeModel,
                             final BundleApi.RegistrationApi registrationApi,
                             final Analytics analytics,
                             final Name name,
                             final AtomicReference<ConfirmationType> confirmationType,
                             final AttendeeModel attendeeModel) {

        // Only these four dependencies go to the base data source; the rest are kept in the fields
        // below.
        super(attendeeService, appConfig, registrationSkipper, analytics);

        this.countryCodeModel = countryCodeModel;
        this.confirmationType = confirmationType;
        this.registrationApi = registrationApi;
        this.attendeeService = attendeeService;
        this.sessionRegistrar = sessionRegistrar;
        this.name = name;
        this.attendeeModel = attendeeModel;
    }

    @Override
    public Single<String> countryCodes() {
        // Uses the stored country code first; if it is null, the Maybe is empty and the title of
        // the first group that FirstGroupFinder finds in the event stream is used; if that is
        // empty too, toSingle emits the fixed default "RU".
        return io.reactivex.Maybe.fromCallable(CountryCodeCallable.create(countryCodeModel))
                .switchIfEmpty(attendeeService.observeEvents()
                        .to(ComponentRxOperators.FirstGroupFinder.create())
                        .flatMap(route -> io.reactivex.Maybe.fromCallable(route::getTitle)))
                .toSingle("RU");
    }

    @Override
    public void setConfirmationType(final ConfirmationType type) {
        confirmationType.set(type);
    }

    @Override
    public void setPhone(final String phone) {
        this.phone = phone;
    }

    @Override
    public void setEmail(final String email) {
        this.email = email;
    }

    @Override
    public void logEvent(final String event) {
        attendeeModel.logEvent(event);
    }

    @Override
    public void selectCountry(final String code) {
        countryCodeModel.setCountryCode(code);
    }

    @Override
    public io.reactivex.Observable<EnumSet<ConfirmationType>> confirmationTypes() {
        // switchMap drops the component stream of the previous event when a new event arrives, so
        // the set always reflects the latest event; the first ProfileRoute found wins.
        return attendeeService.observeEvents().switchMap(EventServices.EventData::getComponents).map(components -> {

            for (final EventComponent component : components) {
                if (component instanceof ProfileRoute) return ((ProfileRoute) component).getConfirmationTypes();
            }

            return EnumSet.noneOf(ConfirmationType.class);
        });
    }

    @Override
    public io.reactivex.Maybe<ConfirmationType> confirmationTypeStream() {
        return io.reactivex.Maybe.fromCallable(AtomicReferenceCallable.create(confirmationType));
    }

    @Override
    public Single<RegistrationInfo> registrationInfo() {

        // zip emits only when both sources emit, so a missing current event, an unset type or an
        // empty contact for the chosen type makes the Maybe empty. flatMapSingle then turns that
        // empty Maybe into a NoSuchElementException error; for example, type SMS with phone ""
        // takes this path.
        return io.reactivex.Maybe.zip(attendeeService.currentEvent(),
                                confirmationTypeStream().filter(type -> {

                                    // Any type other than SMS or EMAIL is filtered out here, so
                                    // the default branch in map below is not reached through this
                                    // path.
                                    switch (type) {
                                        case SMS:
                                            return !TextUtils2.isEmpty(phone);
                                        case EMAIL:
                                            return !TextUtils2.isEmpty(email);
                                        default:
                                            return false;
                                    }
                                }),
                                Pair::new)
                .map(pair -> {

                    final long eventId = pair.first.getEventId();

                    switch (pair.second) {
                        case SMS:
                            if (TextUtils2.isEmpty(phone)) throw new IllegalStateException("Phone cannot be empty");

                            // Passes the phone with email null, which the success handler below
                            // uses to mark the contact as phone.
                            return new RegistrationRequest(name.getFirstName(), name.getLastName(), phone, null, attendeeModel.getExtras(), eventId);

                        case EMAIL:
                            if (TextUtils2.isEmpty(email)) throw new IllegalStateException("Email cannot be empty");

                            // Passes the email with phone null, so the success handler marks the
                            // contact as email.
                            return new RegistrationRequest(name.getFirstName(), name.getLastName(), null, email, attendeeModel.getExtras(), eventId);

                        default:
                            throw new IllegalStateException("Unsupported confirmation type " + pair.second);
                    }
                })
                .flatMapSingle(request -> registrationApi.register(request)
                        .doOnSuccess(response -> {

                            attendeeModel.setAttendeeId(response.getAttendeeId());
                            if (request.getPhone() != null) {
                                attendeeModel.setContactType(AttendeeModel.ContactType.PHONE);
                                // ORs in a bit so flags set earlier survive: with flags at 2 from
                                // an earlier email registration, a phone registration leaves 3.
                                attendeeModel.setContactFlags(attendeeModel.getContactFlags() | 1);
                            } else if (request.getEmail() != null) {
                                attendeeModel.setContactType(AttendeeModel.ContactType.EMAIL);
                                attendeeModel.setContactFlags(attendeeModel.getContactFlags() | 2);
                            }
                        })
                        .doOnSuccess(response -> {

                            // fire and forget: the result and any error are ignored
                            sessionRegistrar.updateEvent(request.getEventId()).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
                        })
                        .map(response -> new RegistrationInfo(request, response)));
    }
}
