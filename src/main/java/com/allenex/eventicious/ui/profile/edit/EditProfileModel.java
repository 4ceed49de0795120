package com.allenex.eventicious.ui.profile.edit;

import android.content.res.Resources;

import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.country.CountryCodeModel;
import com.allenex.eventicious.ui.profile.edit.data.ProfileChanges;
import com.allenex.eventicious.ui.profile.edit.data.ProfileField;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The profile editor's data: the user's profile in the current event, with the unsaved changes
 * over it. Saving sends the changes to the server and stores them in the profile.
 */
final class EditProfileModel implements EditProfileContract.ProfileDataSource {

    private final int mode;
    private final Resources resources;
    private final EventServices.EventManager events;
    private final EventDatabase2.EventDao profiles;
    private final BundleApi.ProfileApi profileApi;
    private final AuthContract.AuthOperations auth;
    private final CountryCodeModel countryCode;

    private ProfileChanges changes;
    /**
     * The groups of fields of which at least one must be filled, by the keys of their fields.
     */
    private final List<List<ProfileField>> groups = new ArrayList<>();

    EditProfileModel(int mode, Resources resources, EventServices.EventManager events,
                     EventDatabase2.EventDao profiles, BundleApi.ProfileApi profileApi,
                     AuthContract.AuthOperations auth, CountryCodeModel countryCode, ProfileChanges changes) {
        this.mode = mode;
        this.resources = resources;
        this.events = events;
        this.profiles = profiles;
        this.profileApi = profileApi;
        this.auth = auth;
        this.countryCode = countryCode;
        this.changes = changes;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public Single<List<ProfileSection>> loadSections() {
        return loadProfile().map(this::toSections);
    }

    /**
     * Emits the country last picked in the country selector, if one was, then each one picked
     * while the editor stays attached beneath the selector.
     */
    @Override
    public Observable<PhoneCodeItem> countryCodeChanges() {
        return countryCode.countryCodeChanges()
                .distinctUntilChanged()
                .map(code -> new PhoneCodeItem(code, true));
    }

    @Override
    public void setCountryCode(PhoneCodeItem code) {
        countryCode.setCountryCode(code.toString());
    }

    /**
     * Records the field's new value, then checks again every group the field belongs to.
     */
    @Override
    public List<FieldUpdater> getUpdaters(ProfileField field) {
        final List<FieldUpdater> updaters = new ArrayList<>();
        updaters.add(() -> changes.getJson().addProperty(field.getKey(), field.getValue()));
        for (final List<ProfileField> group : groups) {
            if (group.contains(field)) {
                for (final ProfileField member : group) {
                    updaters.add(new FieldValidityUpdater(member, group));
                }
            }
        }
        return updaters;
    }

    @Override
    public boolean hasChanges() {
        return changes.getJson().size() > 0;
    }

    @Override
    public ProfileChanges getChanges() {
        return changes;
    }

    @Override
    public void setChanges(ProfileChanges changes) {
        this.changes.getJson().entrySet().clear();
        for (final java.util.Map.Entry<String, com.google.gson.JsonElement> entry : changes.getJson().entrySet()) {
            this.changes.getJson().add(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Single<NotificationsSettings> loadNotificationsSettings() {
        return Single.just(new NotificationsSettings(
                resources.getString(R.string.profile_notifications_title),
                resources.getString(R.string.profile_notifications_message)));
    }

    /**
     * Fails with InvalidFieldException when a name part is empty, both phone and email are empty,
     * or the phone or email is not valid.
     */
    @Override
    public Completable saveProfile() {
        return loadProfile()
                .flatMapCompletable(profile -> {
                    // The picked country's code goes into what is checked and sent; the pending
                    // phone stays as typed, so that a later pick applies to it too.
                    final JsonObject pending = changes.getJson().deepCopy();
                    final JsonObject sent = pending.deepCopy();
                    withCountryCode(sent);
                    final ProfileValidator validator = new ProfileValidator(profile, new ProfileChanges(sent));
                    if (!validator.isNameFilled()) {
                        return Completable.error(new InvalidFieldException(R.string.profile_error_name));
                    }
                    if (!validator.isContactFilled()) {
                        return Completable.error(new InvalidFieldException(R.string.profile_error_contact));
                    }
                    if (!validator.isPhoneValid()) {
                        return Completable.error(new InvalidFieldException(R.string.profile_error_phone));
                    }
                    if (!validator.isEmailValid()) {
                        return Completable.error(new InvalidFieldException(R.string.profile_error_email));
                    }
                    return profileApi.updateProfile(sent)
                            .flatMapCompletable(answer -> profiles.saveProfile(apply(profile, sent)))
                            .doOnComplete(() -> {
                                for (final String key : pending.keySet()) {
                                    if (pending.get(key).equals(changes.getJson().get(key))) {
                                        changes.getJson().remove(key);
                                    }
                                }
                            });
                });
    }

    @Override
    public Completable logout() {
        return events.getEvent()
                .flatMapCompletable(event -> auth.logout(event.getId(), false));
    }

    /**
     * Ending the session drops the unsaved changes.
     */
    @Override
    public Session getSession() {
        return () -> changes.getJson().entrySet().clear();
    }

    /**
     * A phone typed without its country's code gets the code of the country picked, as the
     * sign-up sends the phone after the picked country's code.
     */
    private void withCountryCode(JsonObject json) {
        final String region = countryCode.getCountryCode();
        final String phone = json.has("phone") && !json.get("phone").isJsonNull() ? json.get("phone").getAsString() : "";
        if (region != null && !phone.isEmpty() && !phone.startsWith("+")) {
            json.addProperty("phone", "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(region) + phone);
        }
    }

    private Single<EventEntity> loadProfile() {
        return events.getEvent()
                .flatMap(event -> profiles.findById(event.getId()))
                .toSingle();
    }

    private List<ProfileSection> toSections(EventEntity profile) {
        final ProfileField firstName = field("firstName", R.string.profile_first_name, profile.getFirstName(), true, 0);
        final ProfileField lastName = field("lastName", R.string.profile_last_name, profile.getLastName(), true, 0);
        final ProfileField phone = field("phone", R.string.profile_phone, profile.getPhone(), true, 0);
        final ProfileField email = field("email", R.string.profile_email, profile.getEmail(), true, 0);

        groups.clear();
        groups.add(Arrays.asList(phone, email));
        for (final ProfileField member : groups.get(0)) {
            new FieldValidityUpdater(member, groups.get(0)).update();
        }

        return Arrays.asList(
                new ProfileSection(resources.getString(R.string.profile_section_name),
                        Arrays.asList(firstName, lastName)),
                new ProfileSection(resources.getString(R.string.profile_section_contacts),
                        Arrays.asList(phone, email)),
                new ProfileSection(resources.getString(R.string.profile_section_work), Arrays.asList(
                        field("company", R.string.profile_company, profile.getCompany(), false, 0),
                        field("position", R.string.profile_position, profile.getPosition(), false, 0),
                        field("city", R.string.profile_city, profile.getCity(), false, 0))),
                new ProfileSection(resources.getString(R.string.profile_section_settings), Arrays.asList(
                        field("notifications", R.string.profile_notifications, null, false, ButtonAction.EDIT.code),
                        field("hide", R.string.profile_hide, null, false, ButtonAction.HIDE.code),
                        field("logout", R.string.profile_logout, null, false, ButtonAction.LOGOUT.code))));
    }

    /**
     * A field whose value is the unsaved change of its key, or else the stored value.
     */
    private ProfileField field(String key, int titleRes, String stored, boolean required, int action) {
        final JsonObject json = changes.getJson();
        final String value = json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : stored;
        return new ProfileField(key, resources.getString(titleRes), value, required, action);
    }

    private static EventEntity apply(EventEntity profile, JsonObject sent) {
        for (final String key : sent.keySet()) {
            final String value = sent.get(key).isJsonNull() ? null : sent.get(key).getAsString();
            switch (key) {
                case "firstName": profile.setFirstName(value); break;
                case "lastName": profile.setLastName(value); break;
                case "phone": profile.setPhone(value); break;
                case "email": profile.setEmail(value); break;
                case "company": profile.setCompany(value); break;
                case "position": profile.setPosition(value); break;
                case "city": profile.setCity(value); break;
                default: break;
            }
        }
        return profile;
    }

    /**
     * What the button of a profile field does, by the field's action code.
     */
    enum ButtonAction {
        EDIT(1),
        HIDE(2),
        LOGOUT(3);

        private final int code;

        ButtonAction(int code) {
            this.code = code;
        }

        /**
         * The action of the code, or null for an unknown code.
         */
        static ButtonAction of(int code) {
            for (final ButtonAction action : values()) {
                if (action.code == code) {
                    return action;
                }
            }
            return null;
        }
    }
}
