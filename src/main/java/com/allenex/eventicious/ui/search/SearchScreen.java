package com.allenex.eventicious.ui.search;

import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.common.navigation.StackTransition;
import com.allenex.eventicious.ui.common.navigation.TransitionProvider;

import flow.s;
import flow.u;

/**
 * Base key for search screens. The key object passed in is what a() returns.
 */
public abstract class SearchScreen extends flow.a implements TransitionProvider, ScreenKey, u {

    protected final Object key;

    protected SearchScreen(Object key) {
        this.key = key;
    }

    @Override
    public Object a() {
        return key;
    }

    @Override
    public StackTransition transitionFor(s s) {

        // Only FORWARD and BACKWARD get custom transitions; every other direction returns null.
        switch (s.c) {
            case FORWARD:
                return new SearchShowTransition();

            case BACKWARD:
                return new SearchBackTransition();

            default:
                return null;
        }
    }
}
