package com.allenex.eventicious.ui.menu.items;

import com.cuttingedge.adapter2recycler.RecyclerItem;

import java.util.Objects;

/**
 * The menu rows that are not components: the attendee info row, which opens the special screen
 * (the attendee info), and the events row, which closes the event's menu for the list of events.
 */
public final class MenuItemFactory {

    private MenuItemFactory() {
    }

    /**
     * The attendee info row with the event's own title.
     */
    public static RecyclerItem attendeeInfoItem(String title) {
        return new ActionItem(ActionItem.ATTENDEE_INFO, title);
    }

    /**
     * The attendee info row with the default title.
     */
    public static RecyclerItem defaultAttendeeInfoItem() {
        return new ActionItem(ActionItem.ATTENDEE_INFO, null);
    }

    public static RecyclerItem eventsItem() {
        return new ActionItem(ActionItem.EVENTS, null);
    }

    public static boolean isSpecial(RecyclerItem item) {
        return item instanceof ActionItem && ((ActionItem) item).action == ActionItem.ATTENDEE_INFO;
    }

    public static boolean isClose(RecyclerItem item) {
        return item instanceof ActionItem && ((ActionItem) item).action == ActionItem.EVENTS;
    }

    /**
     * A row of this factory; title is null for the default title of its action.
     */
    static final class ActionItem implements ComponentSelection {

        static final int ATTENDEE_INFO = 0;
        static final int EVENTS = 1;

        final int action;
        final String title;

        ActionItem(int action, String title) {
            this.action = action;
            this.title = title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final ActionItem that = (ActionItem) o;
            return action == that.action && Objects.equals(title, that.title);
        }

        @Override
        public int hashCode() {
            return Objects.hash(action, title);
        }
    }
}
