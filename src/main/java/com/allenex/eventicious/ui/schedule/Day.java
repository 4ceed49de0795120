package com.allenex.eventicious.ui.schedule;

import com.allenex.eventicious.ui.schedule.adapter.items.ScheduleItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * One day of the schedule with its rows in order. Days are equal when their dates and rows are, so
 * a reloaded day with other rows counts as a change.
 */
public final class Day {
    private final Date date;
    private final List<ScheduleItem> items = new ArrayList<>();

    public Day(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void addItem(ScheduleItem item) {
        items.add(item);
    }

    /**
     * The rows, typed as the caller's kind of row: the loader that filled the day knows it.
     */
    @SuppressWarnings("unchecked")
    public <T extends ScheduleItem> List<T> getItems() {
        return (List<T>) items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Day day = (Day) o;
        return Objects.equals(date, day.date) && items.equals(day.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, items);
    }
}
