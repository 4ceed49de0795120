/*
 * Implements every ListUpdateCallback method with an empty body, so a subclass overrides only the
 * insert, remove, move or change notifications it cares about and the others are ignored.
 */
package com.allenex.eventicious.support.v7.util;

import android.support.v7.util.ListUpdateCallback;

/**
 * Simple adapter for {@link ListUpdateCallback} to simplify implementations
 */
public class ListUpdateCallbackAdapter implements ListUpdateCallback {
    @Override
    public void onInserted(final int position, final int count) {

    }

    @Override
    public void onRemoved(final int position, final int count) {

    }

    @Override
    public void onMoved(final int fromPosition, final int toPosition) {

    }

    @Override
    public void onChanged(final int position, final int count, final Object payload) {

    }
}
