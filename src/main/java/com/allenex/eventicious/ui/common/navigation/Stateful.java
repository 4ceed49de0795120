package com.allenex.eventicious.ui.common.navigation;

import android.os.Bundle;

/**
 * A navigation service that keeps state across the recreation of the activity. All of them write
 * into the activity's one bundle, so their keys must not clash.
 */
public interface Stateful {

    void onSaveState(Bundle outState);

    void onRestoreState(Bundle savedState);
}
