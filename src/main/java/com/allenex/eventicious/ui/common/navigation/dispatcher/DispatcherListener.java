package com.allenex.eventicious.ui.common.navigation.dispatcher;

import flow.Traversal;

/**
 * Told about each navigation between screens, before it starts and after it has finished.
 */
public interface DispatcherListener {

    void onStartTraversal(Traversal traversal);

    void onFinishTraversal(Traversal traversal);
}
