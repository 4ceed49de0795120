package com.allenex.eventicious.ui.attendees.list;

import com.allenex.openplant1.mercurydevelios.R;

/**
 * The tab with all the speakers of a speakers component.
 */
public final class SpeakersListItem extends AttendeeListTab {

    /**
     * @param component the speakers component's subtitle
     */
    public SpeakersListItem(final String component) {
        super(component, true, false, R.string.speakers_title, R.string.speakers_empty);
    }
}
