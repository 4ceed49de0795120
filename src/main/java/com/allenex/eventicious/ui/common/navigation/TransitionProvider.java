package com.allenex.eventicious.ui.common.navigation;

import flow.Traversal;

/**
 * A key that animates the navigation steps that show it or leave it. {@code null} means no
 * animation.
 */
public interface TransitionProvider {

    StackTransition transitionFor(Traversal traversal);
}
