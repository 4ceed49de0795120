package com.allenex.eventicious.ui.attendees.list;

import com.allenex.openplant1.mercurydevelios.R;

/**
 * The tab with the speakers the user marked as favourites.
 */
public final class FavoriteSpeakersItem extends AttendeeListTab {

    /**
     * @param component the speakers component's subtitle
     */
    public FavoriteSpeakersItem(final String component) {
        super(component, true, true, R.string.attendees_favorites_title, R.string.speakers_favorites_empty);
    }
}
