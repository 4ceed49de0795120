package com.allenex.eventicious.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.openplant1.mercurydevelios.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h1200dp-mdpi")
public class MainActivityTest {

    private final ActivityController<MainActivity> activity =
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

    /** Runs the main looper and its clock while background loads finish. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    private static List<String> titles(RecyclerView list) {
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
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
        idle();

        final RecyclerView list = activity.get().findViewById(R.id.events_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("Spring Expo", "Autumn Forum"), titles(list));
    }
}
