package com.allenex.eventicious.ui.common.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Gives screens the hosting activity and lets them ask for permissions through it.
 */
public interface ActivityService {

    Activity getActivity();

    void supportRequestPermissions(String[] permissions, int requestCode);

    /**
     * A screen view that takes the results of the activities it started.
     */
    interface ViewLifecycle {

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * A screen view that takes the results of the permission requests it made.
     */
    interface ViewVisibility {

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
