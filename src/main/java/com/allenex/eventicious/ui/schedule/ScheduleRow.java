package com.allenex.eventicious.ui.schedule;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Session;

/**
 * A session row with whether the session is among the user's favourites.
 */
public final class ScheduleRow implements EventDatabase2.SessionRows.SessionRow {
    private final Session session;
    private final boolean favorite;

    public ScheduleRow(Session session, boolean favorite) {
        this.session = session;
        this.favorite = favorite;
    }

    @Override
    public Session getSession() {
        return session;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
