/*
 * Checks that the tracker counts started activities: foreground while at least one is started,
 * background once all are stopped. Its state stream emits BACKGROUND first, FOREGROUND once at the
 * first start, and BACKGROUND again only after the last stop.
 */
package com.allenex.eventicious.services.app.state;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class AppStateTrackerTest {

    @Test
    public void appIsInForegroundWhileAnyActivityIsStarted() {
        final AppStateTracker tracker = new AppStateTracker(RuntimeEnvironment.getApplication());
        // Subscribed before any activity starts, so the first value is BACKGROUND.
        final TestObserver<AppState> states = tracker.state().test();

        final ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        final ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // One of two started activities stops, so the app stays in the foreground and no new state
        // is emitted.
        first.stop();
        assertFalse(tracker.isBackground());

        second.stop();
        assertTrue(tracker.isBackground());
        // The second start and the first stop add no values, so exactly three states appear.
        states.assertValues(AppState.BACKGROUND, AppState.FOREGROUND, AppState.BACKGROUND);
    }
}
