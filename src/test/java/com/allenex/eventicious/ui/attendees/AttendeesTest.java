/*
 * Robolectric tests of the attendee and speaker screens inside MainActivity, reached the way a
 * menu item reaches them. Each test calls open first: it sets up the activity and waits past the
 * splash. It then builds the ServicesFixture, optionally signs in, switches to event 1, and sets a
 * Flow key. The tests then read the lists through Screens.texts, drive the fast scroller, contact
 * and chat tabs, and toolbar search, and wait with Screens.idleUntil. Because idleUntil gives up
 * silently after ten seconds, each wait is followed by an assertion that reports the failure.
 */
package com.allenex.eventicious.ui.attendees;

import static com.allenex.eventicious.ui.Screens.idleUntil;
import static com.allenex.eventicious.ui.Screens.texts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.services.components.ServicesFixture;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import flow.Flow;

@RunWith(RobolectricTestRunner.class)
// A short screen: Spring Expo's two attendees overflow the list, so its fast scroller shows.
@Config(application = TestApp.class, qualifiers = "w320dp-h240dp-mdpi")
public class AttendeesTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh controller and
     * activity; the launcher intent matches what the app is started with.
     */
    private final ActivityController<MainActivity> activity =
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    /**
     * Stays null until open has run; tapRow and the tests do not touch it before then.
     */
    private ServicesFixture fixture;

    /**
     * Looked up again on each call because the screen under main_content is replaced as the tests
     * navigate.
     */
    private View screen() {
        return activity.get().findViewById(R.id.main_content);
    }

    private RecyclerView openAttendees(boolean signedIn) throws Exception {
        // Two is the number of attendee rows event 1 shows, so open returns once both names are
        // laid out.
        return open(new AttendeesKey("attendees"), 2, signedIn);
    }

    /**
     * Opens the screen of a Spring Expo component, as its menu item does, and waits for the rows of
     * its first list; signed in as Anna before the event opens, if asked.
     */
    private RecyclerView open(Object key, int rows, boolean signedIn) throws Exception {
        // Runs create, start and resume, so the activity is shown before the splash wait starts.
        activity.setup();
        // Past the splash, which would otherwise replace the screen opened below.
        idleUntil(() -> activity.get().findViewById(R.id.events_view) != null);
        fixture = new ServicesFixture();
        if (signedIn) {
            // Asking for the pin status makes the test server send a pin for attendee "101", which
            // sentPin then reads back for the login on event 1.
            fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
            fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        }
        // Blocks until the switch completes, so the key set next opens a screen on event 1's data.
        fixture.services.eventManager().switchEvent(1L).blockingAwait();
        Flow.get(activity.get()).set(key);
        // Counts every shown attendee_name under main_content, so it waits until exactly rows
        // names are laid out.
        idleUntil(() -> texts(screen(), R.id.attendee_name).size() == rows);
        // The first child of contacts_content is cast to the list; the call fails if that child is
        // not a RecyclerView.
        return (RecyclerView) ((ViewGroup) activity.get().findViewById(R.id.contacts_content)).getChildAt(0);
    }

    private void tapRow(RecyclerView list, String name) {
        // Only rows laid out as children are searched, and every row whose name matches is
        // clicked; no match means no click and no error.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), R.id.attendee_name).contains(name)) {
                list.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void attendeesShowInNameOrderWithTheAlphabetAndALetterJumpsToItsSection() throws Exception {
        // Signed out is enough here, since nothing is sent.
        final RecyclerView list = openAttendees(false);
        // The speaker keeps the attendee's company and position.
        assertEquals(Arrays.asList("Anna Sokolova", "Pavel Orlov"), texts(list, R.id.attendee_name));
        assertEquals(Arrays.asList("Northwind", "Contoso"), texts(list, R.id.attendee_company));
        // The sections come from the adapter's SectionIndexer, one per first letter of the sorted
        // names.
        assertEquals(Arrays.asList("A", "P"), Arrays.asList(((SectionIndexer) list.getAdapter()).getSections()));

        // A finger halfway down the scroller jumps to P: Pavel shows whole, and the bubble says P.
        final View scroller = activity.get().findViewById(R.id.contacts_fast_scroller);
        // Only shown because the short screen in the Config qualifiers lets the two rows overflow.
        assertTrue(scroller.isShown());
        final long now = SystemClock.uptimeMillis();
        // The down and event times are both now, at x 5 and y at half the scroller's height; no
        // ACTION_UP follows.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, scroller.getHeight() / 2f, 0));
        // A condition that is always true still idles ten rounds of 50 ms of looper time, enough
        // for the scroll and the indicator to settle.
        idleUntil(() -> true);
        // Position 1 is Pavel's row, the second in name order.
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        final ViewGroup indicator = activity.get().findViewById(R.id.contacts_fast_scroller_indicator);
        assertEquals("P", ((TextView) indicator.getChildAt(0)).getText().toString());
    }

    @Test
    public void aRowOpensTheContactWhoseChatTabOpensOnceSignedInAndBackShowsTheListAgain() throws Exception {
        // Signed in, so the chat send below goes through.
        final RecyclerView list = openAttendees(true);

        tapRow(list, "Pavel Orlov");
        // Waits for the contact screen that replaced the list.
        idleUntil(() -> !texts(screen(), R.id.contact_info_name).isEmpty());
        assertEquals(Arrays.asList("Pavel Orlov"), texts(screen(), R.id.contact_info_name));
        assertEquals(Arrays.asList("Engineer, Contoso"), texts(screen(), R.id.contact_info_title));

        ((TabLayout) activity.get().findViewById(R.id.contact_tabs)).getTabAt(1).select();
        // The input may exist before its tab is visible, so both presence and isShown are checked.
        idleUntil(() -> activity.get().findViewById(R.id.chat_messages_input) != null
                && activity.get().findViewById(R.id.chat_messages_input).isShown());
        // Signed in, a message written there goes into the chat (signed out it would only ask to log in).
        ((TextView) activity.get().findViewById(R.id.chat_messages_input)).setText("Hello, Pavel");
        activity.get().findViewById(R.id.chat_messages_send).performClick();
        // While the server's room replaces the pending one, its history may hold the sent message
        // beside the pending copy until the reply replaces that copy.
        idleUntil(() -> Arrays.asList("Hello, Pavel").equals(texts(screen(), R.id.chat_message_text)));
        // Repeats the wait's condition as an assertion, because the wait gives up without failing.
        assertEquals(Arrays.asList("Hello, Pavel"), texts(screen(), R.id.chat_message_text));

        // Back on the attendees, whose pager is made anew, the list shows again.
        activity.get().onBackPressed();
        // The rebuilt pager needs its rows laid out again before the names can be read.
        idleUntil(() -> texts(screen(), R.id.attendee_name).size() == 2);
        assertEquals(Arrays.asList("Anna Sokolova", "Pavel Orlov"), texts(screen(), R.id.attendee_name));
    }

    @Test
    public void theToolbarSearchFindsAnAttendeeByPartOfANameAndSaysWhenNothingMatches() throws Exception {
        openAttendees(false);
        activity.get().findViewById(R.id.search).performClick();
        // The header text exists only after the search opens, so it is awaited before lookup.
        idleUntil(() -> activity.get().findViewById(R.id.search_header_text) != null);
        final TextView input = activity.get().findViewById(R.id.search_header_text);
        // Held once and searched on every poll; texts reads only shown rows under it.
        final View results = activity.get().findViewById(R.id.search_list);

        // The test expects the lower-case fragment "orl" to find "Pavel Orlov".
        input.setText("orl");
        idleUntil(() -> !texts(results, R.id.attendee_name).isEmpty());
        assertEquals(Arrays.asList("Pavel Orlov"), texts(results, R.id.attendee_name));
        // The placeholder stays hidden while results show.
        assertTrue(!activity.get().findViewById(R.id.search_placeholder).isShown());

        input.setText("zzz");
        // "zzz" matches no name, so the wait is for an empty result list.
        idleUntil(() -> texts(results, R.id.attendee_name).isEmpty());
        assertEquals(Arrays.asList(), texts(results, R.id.attendee_name));
        // Searched under the whole screen, since the placeholder does not sit under search_list.
        assertEquals(Arrays.asList("No attendees found"), texts(screen(), R.id.placeholder_description));
    }

    @Test
    public void speakersAreTheScheduleSpeakersOnlyAStarPutsOneInTheFavouritesAndTheSearchFindsSpeakers() throws Exception {
        // Speakers open with one row, Anna, the only speaker.
        final RecyclerView list = open(new SpeakersKey("speakers"), 1, false);
        // Anna speaks at the keynote; Pavel only attends.
        assertEquals(Arrays.asList("Anna Sokolova"), texts(list, R.id.attendee_name));
        // The pager's second child is taken as the favourites page; it starts empty.
        final ViewGroup favorites = (ViewGroup) ((ViewGroup) activity.get().findViewById(R.id.pager_view_pager)).getChildAt(1);
        assertEquals(Arrays.asList(), texts(favorites, R.id.attendee_name));

        // The star on the only row, Anna's.
        list.getChildAt(0).findViewById(R.id.attendee_favorite).performClick();
        ((TabLayout) activity.get().findViewById(R.id.pager_view_tab_layout)).getTabAt(1).select();
        // Waits for the favourites page to fill after its tab is selected.
        idleUntil(() -> !texts(favorites, R.id.attendee_name).isEmpty());
        assertEquals(Arrays.asList("Anna Sokolova"), texts(favorites, R.id.attendee_name));

        activity.get().findViewById(R.id.search).performClick();
        idleUntil(() -> activity.get().findViewById(R.id.search_header_text) != null);
        final TextView input = activity.get().findViewById(R.id.search_header_text);
        final View results = activity.get().findViewById(R.id.search_list);
        input.setText("Sok");
        // Part of the surname finds the speaker.
        idleUntil(() -> !texts(results, R.id.attendee_name).isEmpty());
        assertEquals(Arrays.asList("Anna Sokolova"), texts(results, R.id.attendee_name));
        // Pavel is found among the attendees only.
        input.setText("Orlov");
        // A name that only matches an attendee gives no speaker results.
        idleUntil(() -> texts(results, R.id.attendee_name).isEmpty());
        assertEquals(Arrays.asList("No speakers found"), texts(screen(), R.id.placeholder_description));
    }
}
