package com.allenex.eventicious.ui.schedule.adapter.items;

import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;
import com.cuttingedge.adapter2recycler.RecyclerItem;

import java.util.Date;
import java.util.List;

/**
 * A row of a schedule list. Rows with equal start and end dates share one time header.
 */
public interface ScheduleItem extends RecyclerItem {

    Date getStartDate();

    Date getEndDate();

    /**
     * The halls or tracks the row belongs to in the given mode; empty in the other modes.
     */
    List<? extends Entity> getGroups(SessionGroupModeHandler.GroupMode mode);
}
