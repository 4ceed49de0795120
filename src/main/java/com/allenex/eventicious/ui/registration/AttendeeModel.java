package com.allenex.eventicious.ui.registration;

import java.util.Collections;
import java.util.Map;

/**
 * The attendee the registration screens work on: the one found by name search, or the one just
 * registered. RegistrationService binds one to the search and confirmation screens, and the sign-in
 * screen opened on top of them reads it.
 */
public final class AttendeeModel {

    /**
     * The contact the PIN of the attendee is sent to.
     */
    public enum ContactType {
        PHONE,
        EMAIL
    }

    /**
     * The PIN length of an attendee, as the sign-in screen assumes it without one.
     */
    private static final int PIN_LENGTH = 4;

    private String id;
    private String contact;
    private ContactType contactType;
    private int contactFlags;
    private boolean pinRequested;

    /**
     * The attendee id; null until one is found or registered.
     */
    public String getId() {
        return id;
    }

    public void setAttendeeId(String id) {
        this.id = id;
    }

    /**
     * The text the sign-in screen shows for the attendee: the registered name, or the login when
     * there is no name; null until registration.
     */
    public String getContact() {
        return contact;
    }

    /**
     * Records the registered attendee's name (or login) for the sign-in screen.
     */
    public void logEvent(String name) {
        this.contact = name;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType;
    }

    /**
     * The contacts registered so far: 1 for a phone, 2 for an email, ORed.
     */
    public int getContactFlags() {
        return contactFlags;
    }

    public void setContactFlags(int contactFlags) {
        this.contactFlags = contactFlags;
    }

    /**
     * Marks that the attendee's PIN is to be sent as the sign-in screen opens, which then says it
     * was sent (an attendee picked in the search).
     */
    public void requestPin() {
        pinRequested = true;
    }

    /**
     * True once after requestPin: the PIN is to be sent now.
     */
    public boolean takePinRequest() {
        final boolean requested = pinRequested;
        pinRequested = false;
        return requested;
    }

    public int getPinLength() {
        return PIN_LENGTH;
    }

    /**
     * The extra registration fields sent with a registration; the screens collect none.
     */
    public Map<String, String> getExtras() {
        return Collections.emptyMap();
    }
}
