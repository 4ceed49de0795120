package com.allenex.eventicious.ui.common.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each focus change on to its listeners, in the order they were added.
 */
final class CompositeFocusChangeListener implements View.OnFocusChangeListener {
    private final List<View.OnFocusChangeListener> listeners = new ArrayList<>();

    void addListener(View.OnFocusChangeListener listener) {
        listeners.add(listener);
    }

    void removeListener(View.OnFocusChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A copy, so a listener may remove itself while being told.
        for (View.OnFocusChangeListener listener : new ArrayList<>(listeners)) {
            listener.onFocusChange(view, hasFocus);
        }
    }
}
