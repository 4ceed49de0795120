/*
 * Defers reading an attendee's photo URL into a Callable, so the chat notification handler can
 * pass it to Maybe.fromCallable, where a null URL turns into an empty Maybe.
 */
package com.allenex.eventicious.services.notifications;

import com.allenex.eventicious.db.entities.Attendee;

import java.util.concurrent.Callable;

final class AttendeeCallable implements Callable {
    private final Attendee attendee;

    private AttendeeCallable(Attendee attendee) {
        this.attendee = attendee;
    }

    static Callable create(final Attendee attendee) {
        return new AttendeeCallable(attendee);
    }

    @Override
    public Object call() {
        return attendee.getPhotoUrl();
    }
}
