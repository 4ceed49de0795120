package com.allenex.eventicious.ui.common.lifecycle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The screen views the navigation has shown and not yet destroyed. The dispatcher registers each
 * view it shows; a view takes itself out in onViewDestroyed, and the dispatcher destroys only
 * the views still registered, so each view is destroyed once.
 */
public final class ViewRegistry {

    private static final Set<Object> views = Collections.newSetFromMap(new WeakHashMap<>());

    private ViewRegistry() {
    }

    public static void register(Object view) {
        views.add(view);
    }

    public static boolean isRegistered(Object view) {
        return views.contains(view);
    }

    public static void unregister(Object view) {
        views.remove(view);
    }

    /** Same as {@link #unregister(Object)}. */
    public static void remove(Object view) {
        unregister(view);
    }

    /** Same as {@link #unregister(Object)}. */
    public static void release(Object view) {
        unregister(view);
    }

    /** Same as {@link #unregister(Object)}. */
    public static void onViewDestroyed(Object view) {
        unregister(view);
    }

    /**
     * A hidden view stays registered: it is still in the history and is destroyed later.
     */
    public static void onViewDisappeared(Object view) {
    }
}
