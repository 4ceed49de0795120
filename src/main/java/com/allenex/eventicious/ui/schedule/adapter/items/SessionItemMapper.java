package com.allenex.eventicious.ui.schedule.adapter.items;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.ui.schedule.ScheduleRow;

/**
 * Turns session rows into schedule rows.
 */
public final class SessionItemMapper {

    private SessionItemMapper() {
    }

    /**
     * A row of the loader's own kind carries whether the session is a favourite; other rows count
     * as not favourite.
     */
    public static DayItem map(EventDatabase2.SessionRows.SessionRow row) {
        final boolean favorite = row instanceof ScheduleRow && ((ScheduleRow) row).isFavorite();
        return new SessionItem(row.getSession(), favorite);
    }

    /**
     * The spacer that goes next to a session row at the edge of its day.
     */
    public static DayItem map(ScheduleItem item) {
        return new SpacerItem((SessionItem) item);
    }
}
