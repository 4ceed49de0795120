package com.allenex.eventicious.ui.session.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.services.components.ServicesFixture;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.eventicious.ui.session.SessionKey;
import com.allenex.openplant1.mercurydevelios.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import flow.Flow;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h800dp-mdpi")
public class QuestionAuthorTest {

    private final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class,
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

    /**
     * Runs the main looper until the condition holds (or ten seconds pass), then a little longer.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View shown(int id) throws InterruptedException {
        idleUntil(() -> activity.get().findViewById(id) != null && activity.get().findViewById(id).isShown());
        return activity.get().findViewById(id);
    }

    @Test
    public void theAuthorOfAQuestionOpensTheirContact() throws Exception {
        activity.setup();
        // Past the splash, which would otherwise replace the screen opened below.
        shown(R.id.events_view);
        final ServicesFixture fixture = new ServicesFixture();
        fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
        fixture.auth.operations().login2(1L, fixture.server.sentPin("101")).blockingGet();
        fixture.services.eventManager().switchEvent(1L).blockingAwait();

        // Anna, signed in, asks at the keynote, then taps the question's author.
        Flow.get(activity.get()).set(new SessionKey(11L));
        final TabLayout tabs = (TabLayout) shown(R.id.session_header_tab_layout);
        idleUntil(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(2).select();
        ((TextView) shown(R.id.question_input)).setText("Will the slides be shared?");
        activity.get().findViewById(R.id.question_send).performClick();
        shown(R.id.question_image_container).performClick();

        assertEquals("Anna Sokolova", ((TextView) shown(R.id.contact_info_name)).getText().toString());
    }
}
