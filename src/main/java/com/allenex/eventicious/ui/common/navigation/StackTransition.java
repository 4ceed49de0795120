package com.allenex.eventicious.ui.common.navigation;

import android.view.View;

import io.reactivex.Completable;

import java.util.Stack;

/**
 * The animation of a navigation step between two stacks of screen views: the views of the history
 * before the step and those after it, each with its top view last. The dispatcher has already put
 * the new views into the container when {@link #animateIn} runs; it removes the views left over
 * once the animation completes, and then calls {@link #onTransitionEnd}.
 */
public interface StackTransition {

    Completable animateIn(Stack<View> currentStack, Stack<View> newStack);

    void onTransitionEnd(Stack<View> currentStack, Stack<View> newStack);
}
