package com.allenex.eventicious.ui.registration;

import android.text.TextUtils;

import com.allenex.eventicious.api.user.RegistrationRequest;
import com.allenex.eventicious.api.user.RegistrationResponse;

/**
 * A registration request together with the server's answer to it.
 */
public final class RegistrationInfo {
    private final RegistrationRequest request;
    private final RegistrationResponse response;

    public RegistrationInfo(RegistrationRequest request, RegistrationResponse response) {
        this.request = request;
        this.response = response;
    }

    public RegistrationResponse getResponse() {
        return response;
    }

    /**
     * The attendee as registered by the request.
     */
    public Attendee getAttendee() {
        return new Attendee(request);
    }

    public static final class Attendee {
        private final RegistrationRequest request;

        private Attendee(RegistrationRequest request) {
            this.request = request;
        }

        /**
         * First and last name, as far as given; "" when neither is.
         */
        public String getName() {
            final String first = request.getFirstName() != null ? request.getFirstName() : "";
            final String last = request.getLastName() != null ? request.getLastName() : "";
            return TextUtils.isEmpty(last) ? first : TextUtils.isEmpty(first) ? last : first + " " + last;
        }

        /**
         * The contact the attendee registered with: the phone, or else the email.
         */
        public String getLogin() {
            return request.getPhone() != null ? request.getPhone() : request.getEmail();
        }
    }
}
