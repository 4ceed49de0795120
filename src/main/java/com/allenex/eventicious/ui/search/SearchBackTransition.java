/*
 * Back transition that closes the search screen: it plays the search view's hide animation,
 * removes the view from its parent and completes only after that removal; prepare does no setup.
 */
package com.allenex.eventicious.ui.search;

import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.transition.ViewTransition;

import io.reactivex.Completable;
import io.reactivex.CompletableOnSubscribe;

import java.util.Stack;

final class SearchBackTransition implements ViewTransition {
    @Override
    public Completable animate(final Stack<View> currentStack, final Stack<View> newStack) {
        // The top of the current stack must be a SearchView, or this cast throws.
        final SearchView searchView = SearchView.class.cast(currentStack.peek());

        return Completable.create((CompletableOnSubscribe) emitter -> searchView.hideAnimated(() -> {
            final ViewGroup viewGroup = ViewGroup.class.cast(searchView.getParent());
            viewGroup.removeView(searchView);
            emitter.onComplete();
        }));
    }

    @Override
    public void prepare(Stack<View> currentStack, Stack<View> newStack) {
    }
}
