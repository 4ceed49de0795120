package com.allenex.eventicious.ui.common.activity;

import android.app.Activity;

/**
 * Gives screens the hosting activity and lets them ask for permissions through it.
 */
public interface ActivityService {

    Activity getActivity();

    void supportRequestPermissions(String[] permissions, int requestCode);
}
