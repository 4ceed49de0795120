/*
 * Animates a search view in once it has been laid out. animateIn casts the view on top of the new
 * stack to SearchView and returns a Completable that, when subscribed, waits for that view's next
 * layout pass, runs its show animation and completes when the animation reports it is done.
 */
package com.allenex.eventicious.ui.search;

import android.view.View;

import com.allenex.eventicious.ui.common.navigation.StackTransition;

import io.reactivex.Completable;
import io.reactivex.CompletableOnSubscribe;

import java.util.Stack;

final class SearchShowTransition implements StackTransition {

    @Override
    public void onTransitionEnd(Stack<View> currentStack, Stack<View> newStack) { }

    @Override
    public Completable animateIn(final Stack<View> currentStack, final Stack<View> newStack) {

        // Throws ClassCastException if the top view is not a SearchView, and peek throws on an
        // empty stack.
        final SearchView view = SearchView.class.cast(newStack.peek());

        return Completable.create((CompletableOnSubscribe) emitter ->

                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        // Removes itself first, so later layout passes don't start the animation
                        // again.
                        view.removeOnLayoutChangeListener(this);
                        view.showAnimated(emitter::onComplete);
                    }
                }));
    }
}
