package com.allenex.eventicious.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.services.notifications.NotificationService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.allenex.openplant1.mercurydevelios.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h1200dp-mdpi")
public class MainActivityTest {

    private final ActivityController<MainActivity> activity =
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

    /**
     * Runs the main looper and its clock while background loads finish: until the condition holds
     * (or ten seconds pass), then a little longer for the animations it starts.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10_000;
        int after = 10;
        while (after > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            if (condition.getAsBoolean()) {
                after--;
            }
        }
    }

    private static List<String> titles(RecyclerView list) {
        final List<String> titles = new ArrayList<>();
        // The list is not there while the splash shows.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            final TextView title = list.getChildAt(i).findViewById(R.id.event_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void startsOnTheEventsListWithTheServersEvents() throws Exception {
        activity.setup();
        idleUntil(() -> titles(activity.get().findViewById(R.id.events_view)).size() == 2);

        final RecyclerView list = activity.get().findViewById(R.id.events_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("Spring Expo", "Autumn Forum"), titles(list));
    }

    @Test
    public void searchNarrowsTheListAndShowsTheEmptyStateWhenNothingMatches() throws Exception {
        activity.setup();
        idleUntil(() -> titles(activity.get().findViewById(R.id.events_view)).size() == 2);
        activity.get().findViewById(R.id.events_search_button).performClick();
        final EditText input = activity.get().findViewById(R.id.events_search_input);
        final RecyclerView results = activity.get().findViewById(R.id.events_search_results);

        input.setText("autumn");
        idleUntil(() -> !titles(results).isEmpty());
        assertEquals(List.of("Autumn Forum"), titles(results));

        input.setText("nothing like it");
        idleUntil(() -> titles(results).isEmpty());
        assertEquals(List.of(), titles(results));
        assertEquals(View.VISIBLE, activity.get().findViewById(R.id.events_search_empty).getVisibility());
    }

    @Test
    public void aRecreatedActivityKeepsItsScreenAndBackFromTheEventsListClosesTheApp() throws Exception {
        activity.setup();
        idleUntil(() -> titles(activity.get().findViewById(R.id.events_view)).size() == 2);
        activity.recreate();
        idleUntil(() -> titles(activity.get().findViewById(R.id.events_view)).size() == 2);
        assertEquals(List.of("Spring Expo", "Autumn Forum"), titles(activity.get().findViewById(R.id.events_view)));

        activity.get().onBackPressed();
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void aNotificationOpenedWhileTheSplashShowsIsShownOnceItIsGone() throws Exception {
        // A push as the system delivers it; the app posts it in the tray.
        final Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(NotificationService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("alert", "Doors open").putExtra("inAppMessage", "Doors open at nine")).create().startCommand(0, 1);
        final NotificationManager manager = context.getSystemService(NotificationManager.class);
        final Intent opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The launch through the notification starts on the splash, which holds it.
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Doors open at nine", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
