package com.allenex.eventicious.api.rest;

import com.allenex.eventicious.api.user.PinStatus;

import io.reactivex.Single;

/**
 * The user calls of the sign-in screen. BundleApi.UserApi extends UserApi, so the client's user
 * API serves here too.
 */
public interface RestApi {

    interface UserApi {

        /**
         * Asks for a new PIN for the attendee and tells how that went.
         */
        Single<PinStatus> getPinStatus(long eventId, String attendeeId);
    }
}
