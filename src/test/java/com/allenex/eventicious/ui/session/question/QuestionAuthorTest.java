/*
 * Drives the app end to end under Robolectric as a signed-in user. The test signs in through the
 * services fixture before the activity is set up, then moves between screens by tapping shown
 * texts until it can ask a question at a session and open its author's contact. Every step polls
 * the main looper until its view is shown, so asynchronous loading is waited for instead of timed.
 */
package com.allenex.eventicious.ui.session.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.services.components.ServicesFixture;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.openplant1.mercurydevelios.R;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h1200dp-mdpi")
public class QuestionAuthorTest {

    /**
     * Only built here; setup runs inside the test, after sign-in has finished.
     */
    private final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class,
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

    /**
     * Runs the main looper until the view is there (or twenty seconds pass), then a little longer.
     */
    private <V extends View> V await(Supplier<V> view) throws InterruptedException {
        // Each round runs 50 ms of looper time and sleeps 25 ms of real time, so the 20 s deadline
        // is wall-clock; on timeout the supplier's null is returned.
        final long end = System.currentTimeMillis() + 20_000;
        while (view.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // Extra idling after the view appears lets work it has just posted run before the caller
        // acts on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return view.get();
    }

    /**
     * The topmost shown view with the text, or null.
     */
    private static View find(View root, String text) {
        // A descendant match replaces the root's, and later children replace earlier ones, so the
        // last match in drawing order wins.
        View found = root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text) ? root : null;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            final View child = find(((ViewGroup) root).getChildAt(i), text);
            found = child != null ? child : found;
        }
        return found;
    }

    /**
     * Taps the clickable view around the shown text.
     */
    private void tap(String text) throws InterruptedException {
        View view = await(() -> find(activity.get().getWindow().getDecorView(), text));
        // Texts usually sit inside a clickable row or button, so the click goes to the nearest
        // clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private View shown(int id) throws InterruptedException {
        // A view that is inflated but not shown counts as absent, so polling goes on.
        return await(() -> activity.get().findViewById(id) != null && activity.get().findViewById(id).isShown()
                ? activity.get().findViewById(id) : null);
    }

    @Test
    public void theAuthorOfAQuestionOpensTheirContact() throws Exception {
        final ServicesFixture fixture = new ServicesFixture();
        // Asking for the PIN makes the fixture's server record it; sentPin reads it back for the
        // login.
        fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        activity.setup();

        // Anna, signed in, asks at the keynote, then taps the question's author.
        tap("Spring Expo");
        // Each tap waits until its text is shown, so the order follows the navigation path.
        tap("Open");
        tap("Schedule");
        tap("Opening keynote");
        tap("Questions");
        ((TextView) shown(R.id.question_input)).setText("Will the slides be shared?");
        // The send button is on the screen whose input was just found, so it is clicked without
        // waiting.
        activity.get().findViewById(R.id.question_send).performClick();
        // Waits until the sent question is listed with its author's image.
        shown(R.id.question_image_container).performClick();

        // The contact opened must be that of the signed-in user 1.
        assertEquals("Anna Sokolova", ((TextView) shown(R.id.contact_info_name)).getText().toString());
    }
}
