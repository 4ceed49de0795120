package com.allenex.eventicious.ui.schedule.adapter.items;

import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One session of the schedule, with whether it is among the user's favourites.
 */
public class SessionItem implements DayItem {
    private final Session session;
    private final boolean favorite;

    public SessionItem(Session session, boolean favorite) {
        this.session = session;
        this.favorite = favorite;
    }

    public Session getSession() {
        return session;
    }

    /**
     * The session's id.
     */
    public long getId() {
        return session.getId();
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean hasDate() {
        return session.getDate() != null;
    }

    @Override
    public Date getDate() {
        return session.getDate();
    }

    @Override
    public Date getStartDate() {
        return session.getDate();
    }

    /**
     * Null when the session has no end; rows then group by start alone.
     */
    @Override
    public Date getEndDate() {
        return session.getEndDate();
    }

    /**
     * Halls are the session's locations, which SINGLE mode lists too; tracks are its tracks.
     */
    @Override
    public List<? extends Entity> getGroups(SessionGroupModeHandler.GroupMode mode) {
        switch (mode) {
            case HALLS:
            case SINGLE:
                return session.getLocations();
            case TRACKS:
                return session.getTracks();
            default:
                return Collections.emptyList();
        }
    }
}
