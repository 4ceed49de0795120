package com.allenex.eventicious.ui.attendees.results;

import com.allenex.eventicious.ui.attendees.list.AttendeeListTab;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * The tab with the attendees the favourites query finds: those the user marked as favourites.
 */
public final class SearchResultItem extends AttendeeListTab {

    /**
     * @param component the attendee component's subtitle
     */
    public SearchResultItem(final String component) {
        super(component, false, true, R.string.attendees_favorites_title, R.string.attendees_favorites_empty);
    }
}
