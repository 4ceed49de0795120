package com.allenex.eventicious.ui.schedule.adapter.items;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionEntity;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * An advertisement row of a schedule day, after the day's sessions. Its session is of type
 * ADVERTISEMENT, at the time of the day's last row, and the row is in every hall or track of the
 * day's sessions.
 */
public final class AdvertisementItem extends SessionItem {
    private final Advertisement advertisement;
    private final List<ScheduleItem> day;

    /**
     * @param day the day's session rows
     */
    public AdvertisementItem(final Advertisement advertisement, final List<ScheduleItem> day) {
        super(rowOf(advertisement, day), false);
        this.advertisement = advertisement;
        this.day = day;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    @Override
    public List<? extends Entity> getGroups(final SessionGroupModeHandler.GroupMode mode) {
        final List<Entity> groups = new ArrayList<>();
        for (final ScheduleItem item : day) {
            for (final Entity group : item.getGroups(mode)) {
                if (!groups.contains(group)) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    private static Session rowOf(final Advertisement advertisement, final List<ScheduleItem> day) {
        final SessionEntity session = new SessionEntity();
        session.setId(advertisement.getId());
        session.setEventId(advertisement.getEventId());
        session.setLocale(advertisement.getLocale());
        session.setType(Session.SessionType.ADVERTISEMENT);
        session.setDate(day.isEmpty() ? null : day.get(day.size() - 1).getStartDate());
        return session;
    }
}
