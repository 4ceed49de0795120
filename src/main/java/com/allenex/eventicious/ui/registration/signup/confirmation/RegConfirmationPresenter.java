/*
 * Runs the registration confirmation screen, where the user enters a phone number or an email
 * address to register. attachView builds a State from the confirmation types the model offers,
 * lets a type already stored in the model override it, and applyState pushes each State to both
 * the model and the view. The phone and email streams update the model only while their own type
 * is active, and they keep the last value so the register button can be re-validated when the type
 * changes. onRegisterClicked sends the registration and turns the reply status into navigation or
 * an error message. State survives recreation through saveState and restoreState.
 */
package com.allenex.eventicious.ui.registration.signup.confirmation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.allenex.eventicious.api.events.components.ProfileComponent;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.api.user.RegistrationResponse;
import com.allenex.eventicious.ui.registration.RegistrationInfo;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationPresenter;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.functions.Consumer;

import java.util.regex.Pattern;

final class RegConfirmationPresenter extends BaseRegistrationPresenter
        implements RegConfirmationContract.RegConfirmationPresenter {
    /**
     * Removes every character except digits and '+': "+7 (900) 123-45-67" becomes "+79001234567".
     */
    private static final Pattern PHONE_CLEANUP_PATTERN = Pattern.compile("[^\\d+]");

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private final RegConfirmationContract.RegConfirmationModel interactor;
    private final RegConfirmationContract.RegConfirmationRouter router;

    private RegConfirmationContract.ContactView view;

    /**
     * The last State given to applyState; null until the first one arrives, which makes the input
     * filters and the switch button ignore input.
     */
    private State state;

    /**
     * The last cleaned phone and trimmed email are kept so applyState can validate them again when
     * the type changes.
     */
    private String phone;

    private String email;

    RegConfirmationPresenter(
            RegConfirmationContract.RegConfirmationModel interactor,
            RegConfirmationContract.RegConfirmationRouter router) {
        super(interactor, router);

        this.interactor = interactor;
        this.router = router;
    }

    @Override
    public void attachView(RegConfirmationContract.ContactView view) {
        this.view = view;

        // A kept State is shown on the newly attached view before the streams emit.
        if (state != null) {
            applyState(state);
        }

        disposables.add(
            interactor.countryCode()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applyCountryCode)
        );

        disposables.add(
            interactor.confirmationTypes()
                // Build the initial state from the available confirmation types
                .map(types -> {
                    // SMS is preferred: {SMS, EMAIL} gives the SMS state with the switch visible,
                    // and {SMS} alone hides the switch.
                    if (types.contains(ProfileComponent.ConfirmationType.SMS)) {
                        return State.smsState(types.contains(ProfileComponent.ConfirmationType.EMAIL));
                    } else {
                        if (types.contains(ProfileComponent.ConfirmationType.EMAIL)) {
                            // SMS is absent in this branch, so the email state always has its
                            // switch hidden here.
                            return State.emailState(types.contains(ProfileComponent.ConfirmationType.SMS));
                        }
                    }

                    // With neither type offered, the empty State has no type and no title, and
                    // applyState then leaves the inputs alone.
                    return State.emptyState();
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                // Switch confirmation types according to the stored type but remember the filtered types
                .flatMapMaybe(s -> {
                    return interactor.confirmationType()
                        .map(t -> {
                            // With offered types {SMS, EMAIL} and a stored EMAIL, this gives the
                            // email state with the switch still visible; a matching stored type
                            // keeps the computed state.
                            if (s.confirmationType != t) {
                                switch (t) {
                                    case SMS:
                                        return State.smsState(s.switchVisible);
                                    case EMAIL:
                                        return State.emailState(s.switchVisible);
                                }
                            }

                            return s;
                        })
                        // Fall back to the computed state when no type is stored
                        .switchIfEmpty(io.reactivex.Maybe.just(s));
                })
                .subscribe(this::applyState)
        );

        disposables.add(
            view.phone()
                .filter((io.reactivex.functions.Predicate<String>) v -> state != null
                        && state.confirmationType == ProfileComponent.ConfirmationType.SMS)
                .map(s -> PHONE_CLEANUP_PATTERN.matcher(s).replaceAll(""))
                .doOnNext((Consumer<String>) value -> {
                    phone = value;
                    // Each keystroke re-checks the cleaned number, so the register button follows
                    // validity as the user types.
                    view.setRegistrationEnabled(isValidPhone(value));
                })
                .subscribe(interactor::setPhone)
        );

        disposables.add(
            view.email()
                .filter((io.reactivex.functions.Predicate<String>) v -> state != null
                        && state.confirmationType == ProfileComponent.ConfirmationType.EMAIL)
                .map(String::trim)
                .doOnNext((Consumer<String>) value -> {
                    email = value;
                    view.setRegistrationEnabled(isValidEmail(value));
                })
                .subscribe(interactor::setEmail)
        );
    }

    @Override
    public void detachView() {
        view = null;

        // clear() rather than dispose() keeps the composite usable for the next attachView.
        disposables.clear();
    }

    /**
     * The country chosen in the selector is read once the screen shows again; the view stays
     * attached beneath the selector.
     */
    @Override
    public void onViewAppeared() {
        // Each call adds another subscription to the composite; detachView drops them all.
        disposables.add(
            interactor.countryCode()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applyCountryCode)
        );
    }

    @Override
    public void onCodeOverlayClicked() {
        router.startConfirmation();
    }

    @Override
    public void onSwitchTypeClicked() {
        // The empty State has no type, so the button does nothing in that state.
        if (state == null || state.confirmationType == null) {
            return;
        }

        switch (state.confirmationType) {
            case SMS:
                interactor.analytics().trackSwitchToEmailClicked();
                // The switch stays visible after a manual switch, so the user can switch back.
                applyState(State.emailState(true));
                break;

            case EMAIL:
                interactor.analytics().trackSwitchToSmsClicked();
                applyState(State.smsState(true));
                break;
        }
    }

    @Override
    public void onRegisterClicked() {
        disposables.add(
            interactor.register()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                    if (view != null) {
                        view.showProgress();
                    }
                })
                .subscribe((Consumer<RegistrationInfo>) registrationInfo -> {
                    if (view == null) {
                        return;
                    }

                    view.hideProgress();

                    RegistrationResponse response = registrationInfo.getResponse();

                    // A reply without a status counts as an API error.
                    if (response.getStatus() == null) {
                        view.showError(R.string.error_api);
                        return;
                    }

                    switch (response.getStatus()) {
                        case REGISTERED: {
                            // The saved name falls back from the attendee's name to the login and
                            // then to "", so saveAttendeeName never gets null.
                            String attendeeName = registrationInfo.getAttendee().getName();
                            if (TextUtils.isEmpty(attendeeName)) {
                                attendeeName = registrationInfo.getAttendee().getLogin();
                            }
                            if (TextUtils.isEmpty(attendeeName)) {
                                attendeeName = "";
                            }
                            interactor.saveAttendeeName(attendeeName);
                            // Only REGISTERED leaves the screen; every other status keeps the user
                            // on it.
                            router.stopConfirmation();
                            break;
                        }
                        case PREMODERATION:
                            view.showPendingConfirmationInfo();
                            break;
                        case DECLINED:
                            view.showError(R.string.auth_confirm_status_declined);
                            break;
                        // Any other status is shown as a generic API error.
                        default:
                            view.showError(R.string.error_api);
                            break;
                    }
                }, (Consumer<Throwable>) error -> {
                    if (view != null) {
                        view.hideProgress();
                        if (error instanceof NetworkException) {
                            view.showError(R.string.error_network);
                        } else {
                            view.showError(R.string.error_api);
                        }
                    }
                }));
    }

    private void applyCountryCode(String value) {
        // The model is updated even while no view is attached; only the view update needs one.
        interactor.setCountryCode(value);

        if (view != null) {
            view.setCountryCode(value);
        }
    }

    private void applyState(State state) {
        this.state = state;

        if (state.confirmationType != null) {
            // The type goes to the model before the view is touched, so the model also follows
            // State changes made while detached.
            interactor.setConfirmationType(state.confirmationType);
        }

        if (view != null) {
            // -1 marks a title that is not set, as in the empty State, and the current title is
            // kept in that case.
            if (state.titleRes != -1) {
                view.setTitle(state.titleRes);
            }

            if (state.switchTitleRes != -1) {
                view.setSwitchButtonTitle(state.switchTitleRes);
            }

            view.setSwitchButtonVisible(state.switchVisible);

            if (state.confirmationType != null) {
                switch (state.confirmationType) {
                    case SMS:
                        view.setEmailInputVisible(false);
                        view.setPhoneInputVisible(true);
                        // Validation uses the value last typed for this type, so switching to SMS
                        // with "+79001234567" typed earlier enables registering at once.
                        view.setRegistrationEnabled(isValidPhone(phone));
                        break;

                    case EMAIL:
                        view.setEmailInputVisible(true);
                        view.setPhoneInputVisible(false);
                        view.setRegistrationEnabled(isValidEmail(email));
                        break;
                }
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putParcelable("RegConfirmationPresenter#state", state);
    }

    @Override
    public void restoreState(Bundle savedState) {
        // Nothing is applied when the bundle holds no State under this key.
        State savedOnInstance = savedState.getParcelable("RegConfirmationPresenter#state");
        if (savedOnInstance != null) {
            applyState(savedOnInstance);
        }
    }

    private static boolean isValidPhone(String phone) {
        // No phone typed yet counts as invalid.
        if (phone == null) {
            return false;
        }

        try {
            PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
            // With no default region, libphonenumber parses only numbers in international form
            // with a leading '+'; others throw NumberParseException and count as invalid.
            return instance.isValidNumber(instance.parse(phone, null));
        } catch (NumberParseException ignore) {}

        return false;
    }

    private boolean isValidEmail(String email) {
        // Null or empty is invalid; otherwise the whole string must match Android's EMAIL_ADDRESS
        // pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static class State implements Parcelable {
        /**
         * Builds the phone-entry state; switchVisible shows the button that switches to email.
         */
        static State smsState(boolean switchVisible) {
            State state = new State();
            state.titleRes = R.string.auth_confirm_title_phone;
            state.switchTitleRes = R.string.auth_confirm_get_via_email;
            state.switchVisible = switchVisible;
            state.confirmationType = ProfileComponent.ConfirmationType.SMS;

            return state;
        }

        /**
         * Builds the email-entry state; switchVisible shows the button that switches to SMS.
         */
        static State emailState(boolean switchVisible) {
            State state = new State();
            state.titleRes = R.string.auth_confirm_title_email;
            state.switchTitleRes = R.string.auth_confirm_get_via_sms;
            state.switchVisible = switchVisible;
            state.confirmationType = ProfileComponent.ConfirmationType.EMAIL;

            return state;
        }

        static State emptyState() {
            State state = new State();
            state.switchVisible = false;

            return state;
        }

        /**
         * -1 means no resource, which applyState checks before setting a title.
         */
        int titleRes = -1;
        int switchTitleRes = -1;
        boolean switchVisible;
        ProfileComponent.ConfirmationType confirmationType;

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel parcel) {
                // Fields are read in the order writeToParcel writes them, with the switch flag
                // stored as one byte where non-zero means visible.
                State state = new State();
                state.titleRes = parcel.readInt();
                state.switchTitleRes = parcel.readInt();
                state.switchVisible = parcel.readByte() != 0;

                return state;
            }

            @Override
            public State[] newArray(int i) {
                return new State[i];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Written as title, switch title, then switch visibility as a byte, 1 for visible and
            // 0 for hidden.
            parcel.writeInt(titleRes);
            parcel.writeInt(switchTitleRes);
            parcel.writeByte((byte) (switchVisible ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
