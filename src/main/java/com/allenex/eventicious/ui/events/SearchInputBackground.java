/*
 * Drives a TransitionDrawable between a default and a highlighted look with 150 ms animated
 * transitions, tracking the current state so repeated highlight or unhighlight calls do nothing.
 */
package com.allenex.eventicious.ui.events;

import android.graphics.drawable.TransitionDrawable;

final class SearchInputBackground {

    private enum DrawableState {
        DEFAULT,
        HIGHLIGHTED
    }

    private final TransitionDrawable transition;

    private DrawableState state = DrawableState.DEFAULT;

    SearchInputBackground(final TransitionDrawable transition) {
        this.transition = transition;
    }

    public void highlight() {
        if (state == DrawableState.HIGHLIGHTED) {
            return;
        }

        state = DrawableState.HIGHLIGHTED;

        transition.startTransition(150);
    }

    public void unhighlight() {
        if (state == DrawableState.DEFAULT) {
            return;
        }

        state = DrawableState.DEFAULT;

        transition.reverseTransition(150);
    }

    /**
     * Unlike unhighlight, this jumps back to the default without animation, and it runs even when
     * already in the default state.
     */
    public void reset() {
        state = DrawableState.DEFAULT;

        transition.resetTransition();
    }

}
