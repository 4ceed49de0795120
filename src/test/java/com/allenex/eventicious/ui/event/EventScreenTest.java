/*
 * Robolectric tests of the event screen opened from the events list of a launched MainActivity.
 * They check the page text, the buy button opening a web view on the local test server, and the
 * going dialog for an announced event. They also check that opening the event registers and signs
 * in a new user, or takes a signed-in user straight to the menu. openEvent sets up the activity,
 * waits for three event rows, taps the one with the title and waits for its open or going button.
 * app.server gives the port used in the ticket URL and the pins it sent.
 */
package com.allenex.eventicious.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.openplant1.mercurydevelios.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h1200dp-mdpi")
public class EventScreenTest {

    /**
     * The Config annotation makes the running application a TestApp, so the cast holds.
     */
    private final TestApp app = (TestApp) RuntimeEnvironment.getApplication();

    private final ActivityController<MainActivity> activity =
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

    /**
     * Runs the main looper while background work finishes, until the view is there (or ten seconds
     * pass).
     */
    private static <T extends View> T await(Supplier<View> find) throws InterruptedException {
        // Returns null rather than failing after ten seconds, so a timeout shows up as a failed
        // assertion or a NullPointerException in the caller.
        final long end = System.currentTimeMillis() + 10_000;
        while (find.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // T is picked by the caller; a view of another type throws ClassCastException where the
        // result is assigned.
        @SuppressWarnings("unchecked") final T view = (T) find.get();
        return view;
    }

    private View shown(int id) {
        final View view = activity.get().findViewById(id);
        // isShown also needs every ancestor visible, so a view on a hidden page counts as absent.
        return view != null && view.isShown() ? view : null;
    }

    private static WebView webView(View view) {
        // Searches depth-first and returns the first WebView found, or null when the subtree has
        // none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Starts the app and taps the event's row in the events list, then waits for its screen.
     */
    private void openEvent(String title) throws InterruptedException {
        activity.setup();
        // The list is returned only once all three events are laid out, so the title search below
        // sees every row.
        final RecyclerView list = await(() -> {
            final RecyclerView events = activity.get().findViewById(R.id.events_view);
            return events != null && events.getChildCount() == 3 ? events : null;
        });
        // Every row with a matching title is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.event_title)).getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
            }
        }
        // Ready events show an open button and announced ones a going button, so either one means
        // the screen is up.
        await(() -> shown(R.id.event_button_open) != null ? shown(R.id.event_button_open) : shown(R.id.event_button_going));
    }

    private String sentPin(long eventId, String attendeeId) {
        // Asking for the pin status makes the test server send a pin, which is then read back for
        // the attendee.
        app.getComponent().getApiComponent().getUserApi().getPinStatus(eventId, attendeeId).blockingGet();
        return app.server.sentPin(attendeeId);
    }

    @Test
    public void anEventShowsItsPageAndBuyOpensItsTicketPageAsTheServerServesIt() throws Exception {
        openEvent("Autumn Forum");

        assertEquals("Autumn Forum", ((TextView) shown(R.id.event_page_title)).getText().toString());
        // The description fills in after the title, so it waits for non-empty text.
        final TextView description = await(() -> {
            final TextView text = (TextView) shown(R.id.event_page_description);
            return text != null && text.length() > 0 ? text : null;
        });
        assertEquals("A forum whose sign-ups wait for approval.", description.getText().toString());
        assertNotNull(shown(R.id.event_button_buy));
        assertNull(shown(R.id.event_button_going));

        shown(R.id.event_button_buy).performClick();
        // The WebView is found anywhere under main_content, and its shadow reports the last URL
        // loaded.
        final String url = shadowOf((WebView) await(() -> webView(activity.get().findViewById(R.id.main_content)))).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + app.server.getPort() + "/files/tickets.html", url);
        // Fetches the page for real from the local server and checks its body for the word
        // Tickets.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Tickets"));
        }
    }

    @Test
    public void anAnnouncedEventThatIsNotReadyOffersGoingAndItsDialog() throws Exception {
        openEvent("Winter Gala");

        assertNull(shown(R.id.event_button_open));
        assertNull(shown(R.id.event_button_buy));
        shown(R.id.event_button_going).performClick();
        // Runs the posted work that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.event_going_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void openSignsInANewUserAndThenShowsTheProfileOverTheMenu() throws Exception {
        openEvent("Spring Expo");
        shown(R.id.event_button_open).performClick();

        await(() -> shown(R.id.registration_button_login)).performClick();
        ((EditText) await(() -> shown(R.id.enter_id_input))).setText(sentPin(1L, "101"));
        await(() -> shown(R.id.reg_welcome_continue)).performClick();
        // The flow's history: the menu, under the event's profile screen.
        assertNotNull(await(() -> shown(R.id.profile_card_name)));
        activity.get().onBackPressed();
        assertNotNull(await(() -> shown(R.id.menu_view)));
    }

    @Test
    public void openTakesAUserWhoIsInToTheMenu() throws Exception {
        // Signs in before the activity starts, so open skips registration.
        app.getComponent().getAuthComponent().getAuthOperations().login(1L, sentPin(1L, "101")).blockingGet();
        openEvent("Spring Expo");
        shown(R.id.event_button_open).performClick();

        assertNotNull(await(() -> shown(R.id.menu_view)));
    }
}
