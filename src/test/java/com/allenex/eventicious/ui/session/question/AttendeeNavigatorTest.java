package com.allenex.eventicious.ui.session.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.services.components.ServicesFixture;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.openplant1.mercurydevelios.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h800dp-mdpi")
public class AttendeeNavigatorTest {

    @Test
    public void aQuestionsAuthorOpensTheirContactWithWhatTheServerHasOfThem() throws Exception {
        final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Past the splash, which would otherwise replace the screen opened below.
        final long start = System.currentTimeMillis() + 10_000;
        while (activity.get().findViewById(R.id.events_view) == null && System.currentTimeMillis() < start) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // Anna is the schedule's speaker as well as an attendee; both syncs ran by now.
        new ServicesFixture().services.eventManager().switchEvent(1L).blockingAwait();

        // As the presenter does when the author of a question is tapped.
        new AttendeeNavigator(activity.get()).openAttendee(5L, 101L, "Anna Sokolova");
        final long end = System.currentTimeMillis() + 10_000;
        while (activity.get().findViewById(R.id.contact_info_title) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("Anna Sokolova", ((TextView) activity.get().findViewById(R.id.contact_info_name)).getText().toString());
        assertEquals("CTO, Northwind", ((TextView) activity.get().findViewById(R.id.contact_info_title)).getText().toString());
    }
}
