package com.allenex.eventicious.ui.common.listeners;

/**
 * Told when the user checks or unchecks an item, e.g. marks a session as a favourite.
 */
public interface CheckedListener<T> {

    void onItemChecked(T item, boolean checked);

    /** Same as {@link #onItemChecked(Object, boolean)}. */
    default void onChecked(T item, boolean checked) {
        onItemChecked(item, checked);
    }
}
