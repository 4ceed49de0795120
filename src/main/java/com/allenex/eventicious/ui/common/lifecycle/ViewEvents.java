package com.allenex.eventicious.ui.common.lifecycle;

/**
 * The view callbacks of the navigation, under the name some views use.
 */
public final class ViewEvents {

    private ViewEvents() {
    }

    public interface RefreshListener extends BasePresenter.RefreshListener {
    }
}
