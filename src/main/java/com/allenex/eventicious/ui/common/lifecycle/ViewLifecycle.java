package com.allenex.eventicious.ui.common.lifecycle;

import android.content.Intent;

import com.allenex.eventicious.ui.common.activity.ActivityService;

/**
 * A screen view that may take the activity results of the requests it started. Views with
 * nothing to take keep the empty default.
 */
public interface ViewLifecycle extends ActivityService.ViewLifecycle {

    @Override
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    interface RefreshListener extends BasePresenter.RefreshListener {
    }
}
