package com.allenex.eventicious.ui.common.transition;

import android.view.View;

import com.allenex.eventicious.ui.common.navigation.StackTransition;

import io.reactivex.Completable;

import java.util.Stack;

/**
 * A transition in two steps: {@link #prepare} sets the views up before anything moves,
 * {@link #animate} plays the animation.
 */
public interface ViewTransition extends StackTransition {

    void prepare(Stack<View> currentStack, Stack<View> newStack);

    Completable animate(Stack<View> currentStack, Stack<View> newStack);

    @Override
    default Completable animateIn(Stack<View> currentStack, Stack<View> newStack) {
        prepare(currentStack, newStack);
        return animate(currentStack, newStack);
    }

    @Override
    default void onTransitionEnd(Stack<View> currentStack, Stack<View> newStack) {
    }
}
