/*
 * Watches app bar offsets and sorts each one into three states: fully expanded, fully collapsed or
 * in between. It acts only when the state changes. On reaching the expanded state, it finds the
 * question input under the root view. It hides the keyboard for the root's focused child when the
 * input's upward translation is at least its top position.
 */
package com.allenex.eventicious.ui.session.question;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * Hides keyboard depending on app bar scroll offset changes.
 */
public final class KeyboardScrollBehaviour implements AppBarLayout.OnOffsetChangedListener {

    private enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    private final ViewGroup rootView;

    /**
     * Starts as IDLE, so a first offset of 0 or of the full range counts as a change and fires.
     */
    private State currentState = State.IDLE;

    public KeyboardScrollBehaviour(ViewGroup rootView) {
        this.rootView = rootView;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is 0 when fully expanded and grows negative as the bar scrolls away. With a
        // total scroll range of 200, an offset of -200 counts as collapsed and -50 as in between.
        if (verticalOffset == 0) {
            if (currentState != State.EXPANDED) {
                currentState = State.EXPANDED;
                onStateChanged(appBarLayout, State.EXPANDED);
            }
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                currentState = State.COLLAPSED;
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
        } else {
            if (currentState != State.IDLE) {
                currentState = State.IDLE;
                onStateChanged(appBarLayout, State.IDLE);
            }
        }
    }

    private void onStateChanged(AppBarLayout appBarLayout, State state) {
        switch (state) {
            case EXPANDED: {
                final View input = rootView.findViewById(R.id.question_input);

                if (input != null) {
                    // For example, a top of 300 and a translationY of -300 give 300 >= 300, so the
                    // keyboard is hidden.
                    final boolean inputBeltVisible = -(int) input.getTranslationY() >= input.getTop();

                    if (inputBeltVisible) {
                        KeyboardUtils.hide(rootView.getFocusedChild());
                    }
                }

                break;
            }

            default:
                break;
        }
    }
}
