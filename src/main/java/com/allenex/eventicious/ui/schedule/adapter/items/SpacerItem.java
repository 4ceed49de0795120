package com.allenex.eventicious.ui.schedule.adapter.items;

/**
 * An empty row at the edge of a day, standing on the day and time of the session next to it so it
 * falls under the same day header. A spacer ends a run of rows sharing a time header.
 */
public final class SpacerItem extends SessionItem {

    SpacerItem(SessionItem item) {
        super(item.getSession(), item.isFavorite());
    }
}
