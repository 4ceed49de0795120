package com.allenex.eventicious.ui.attendees.list;

import com.allenex.openplant1.mercurydevelios.R;

/**
 * The tab with all the attendees of an attendee component.
 */
public final class AttendeesListItem extends AttendeeListTab {

    /**
     * @param component the attendee component's subtitle
     */
    public AttendeesListItem(final String component) {
        super(component, false, false, R.string.attendees_title, R.string.attendees_empty);
    }
}
