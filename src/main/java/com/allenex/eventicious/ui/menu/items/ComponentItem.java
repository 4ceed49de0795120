/*
 * A menu row for one event component with an optional badge, compared by both fields, so a changed
 * badge counts as a different row.
 */
package com.allenex.eventicious.ui.menu.items;

import com.allenex.eventicious.services.app.badge.Badge;
import com.allenex.eventicious.services.components.EventComponent;

import java.util.Objects;

/**
 * The menu row of an event component, with the component's badge (null for none).
 */
public final class ComponentItem implements ComponentSelection {

    public final EventComponent component;
    /**
     * Null when the row shows no badge.
     */
    public final Badge badge;

    public ComponentItem(EventComponent component) {
        // Same as passing a null badge.
        this(component, null);
    }

    public ComponentItem(EventComponent component, Badge badge) {
        this.component = component;
        this.badge = badge;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ComponentItem that = (ComponentItem) o;
        // Objects.equals allows null badges: two rows with equal components and no badge are
        // equal, while a badge on only one of them makes them differ.
        return Objects.equals(component, that.component) && Objects.equals(badge, that.badge);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent.
        return Objects.hash(component, badge);
    }
}
