package com.allenex.eventicious.ui.common.lifecycle;

/**
 * The callbacks a screen's view gets from the navigation as it is shown, hidden and dropped.
 */
public final class BasePresenter {

    private BasePresenter() {
    }

    /**
     * A view told when it becomes the visible screen (or page), when it stops being so and when it
     * leaves the navigation history for good.
     */
    public interface RefreshListener {

        void onViewAppeared();

        void onViewDisappeared();

        void onViewDestroyed();
    }

    /**
     * A screen view whose presenter follows the same callbacks.
     */
    public interface PresenterView extends RefreshListener {
    }
}
