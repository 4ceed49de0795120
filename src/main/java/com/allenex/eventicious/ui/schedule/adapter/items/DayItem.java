package com.allenex.eventicious.ui.schedule.adapter.items;

import java.util.Date;

/**
 * A schedule row that falls on a day, by its date.
 */
public interface DayItem extends ScheduleItem {

    boolean hasDate();

    Date getDate();
}
