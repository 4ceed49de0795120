/*
 * Base Flow key for search screens: it sits under the key given to its constructor in Flow's key
 * tree and picks the stack animation from the traversal direction.
 */
package com.allenex.eventicious.ui.search;

import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.common.navigation.StackTransition;
import com.allenex.eventicious.ui.common.navigation.TransitionProvider;

import flow.Traversal;
import flow.TreeKey;

public abstract class SearchScreen extends flow.ClassKey implements TransitionProvider, ScreenKey, TreeKey {

    protected final Object key;

    protected SearchScreen(Object key) {
        this.key = key;
    }

    @Override
    public Object getParentKey() {
        // Makes the wrapped key this screen's parent in Flow's key tree.
        return key;
    }

    @Override
    public StackTransition transitionFor(Traversal s) {

        // Forward gets the show animation and backward the back animation; any other direction
        // returns null.
        switch (s.direction) {
            case FORWARD:
                return new SearchShowTransition();

            case BACKWARD:
                return new SearchBackTransition();

            default:
                return null;
        }
    }
}
