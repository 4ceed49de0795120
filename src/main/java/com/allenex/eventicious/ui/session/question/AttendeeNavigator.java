/*
 * Opens the contact screen of a question's author. openAttendee reads the current event's id from
 * the event manager and moves to the main thread. It then sets a ContactKey for that attendee as
 * the new Flow screen, marked as reached from an attendee.
 */
package com.allenex.eventicious.ui.session.question;

import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.contact.ContactKey;

import flow.Flow;

/**
 * Opens the contact screen of a question's author within the current event.
 */
final class AttendeeNavigator implements QuestionsContract.QuestionsNavigator {
    private final Context context;
    private final EventServices.EventManager eventManager;

    AttendeeNavigator(final Context context) {
        this.context = context;
        // The event manager is looked up once from the app component, so every openAttendee call
        // reads the same instance.
        this.eventManager = App.get(context).getComponent().getServicesComponent().getEventManager();
    }

    @Override
    public void openAttendee(final long questionId, final long attendeeId, final String attendeeTitle) {
        // observeOn brings the event id to the main thread before subscribe changes the Flow
        // screen, since screen changes touch views.
        eventManager.getEvent()
                .map(EventServices.EventData::getEventId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(eventId -> Flow.get(context).set(
                        new ContactKey(eventId, attendeeId, attendeeTitle, ContactKey.Source.ATTENDEE)));
    }
}
