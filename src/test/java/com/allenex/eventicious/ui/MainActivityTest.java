/*
 * UI tests that drive MainActivity on TestApp with a 400 by 1200 dp mdpi screen, launched as from
 * the launcher. They cover the events list and its search, recreation and back, and opening Spring
 * Expo through its page and a skipped sign-in into the menu. They also cover the menu's items and
 * branding, the quiz screen's native modules, the chat sign-in prompt and unread badge, the
 * toolbar's unread dot, and a notification opened during the splash. Every step waits with
 * Screens.idleUntil and reads text with Screens.texts, and openSpringExpo is the shared path to
 * the menu. Tests that sign in build a separate ServicesFixture, whose sign-in and chat rows the
 * running activity then shows.
 */
package com.allenex.eventicious.ui;

import static com.allenex.eventicious.ui.Screens.idleUntil;
import static com.allenex.eventicious.ui.Screens.texts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ServicesFixture;
import com.allenex.eventicious.services.notifications.NotificationService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.allenex.openplant1.mercurydevelios.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h1200dp-mdpi")
public class MainActivityTest {

    /**
     * Built with the launcher intent. The activity is not created until a test calls setup.
     */
    private final ActivityController<MainActivity> activity =
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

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

    /**
     * Clicks the row of the list that shows the title.
     */
    private static void tap(RecyclerView list, int id, String title) {
        // Every laid-out row whose texts under id contain the title is clicked. There is no break,
        // so several matching rows would all be clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), id).contains(title)) {
                list.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Each screen appears after asynchronous work, so each click waits for the view it needs. The
     * result is the event's menu list.
     */
    private RecyclerView openSpringExpo() throws Exception {
        activity.setup();
        // The list is ready once all three server events show.
        idleUntil(() -> titles(activity.get().findViewById(R.id.events_view)).size() == 3);
        tap(activity.get().findViewById(R.id.events_view), R.id.event_title, "Spring Expo");
        // The event's own page, then its sign-in, skipped.
        idleUntil(() -> activity.get().findViewById(R.id.event_button_open) != null);
        activity.get().findViewById(R.id.event_button_open).performClick();
        idleUntil(() -> activity.get().findViewById(R.id.menu_skip) != null);
        activity.get().findViewById(R.id.menu_skip).performClick();
        // "All events" is the menu's last item, so its presence means the menu is built.
        idleUntil(() -> texts(activity.get().findViewById(R.id.menu_view), R.id.menu_item_title).contains("All events"));
        return activity.get().findViewById(R.id.menu_view);
    }

    @Test
    public void theMenuListsTheComponentsWithAScreenBetweenTheBrandingRows() throws Exception {
        final RecyclerView menu = openSpringExpo();

        // The staff page is for group 7 only; the draft page has no bundle, so no screen.
        assertEquals(List.of("Schedule", "Map", "Tickets", "Attendees", "Speakers", "Chat", "Quiz", "My badge", "All events"),
                texts(menu, R.id.menu_item_title));
        assertEquals(List.of("Spring Expo"), texts(menu, R.id.menu_header_title));
        // The second-to-last child is the branding logo and the last is the branding text row.
        assertTrue(menu.getChildAt(menu.getChildCount() - 2) instanceof ImageView);
        assertEquals("Powered by the event app", ((TextView) menu.getChildAt(menu.getChildCount() - 1)).getText().toString());
    }

    /**
     * Images are decoded as on a phone, so that one the app can't draw stays empty.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBrandingsTopAndBottomLogosShowInTheMenu() throws Exception {
        final RecyclerView menu = openSpringExpo();
        final ImageView icon = menu.findViewById(R.id.menu_header_icon);
        final ImageView logo = (ImageView) menu.getChildAt(menu.getChildCount() - 2);
        // Both images load asynchronously, so the test waits until both are set.
        idleUntil(() -> icon.getDrawable() != null && logo.getDrawable() != null);
        assertNotNull(icon.getDrawable());
        assertNotNull(logo.getDrawable());
    }

    @Test
    public void theQuizScreenCreatesTheAppsNativeModules() throws Exception {
        final RecyclerView menu = openSpringExpo();
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Native modules report their creation on standard output, so it is captured while the
        // quiz opens. The finally block restores it even if the wait fails.
        System.setOut(new PrintStream(printed, true));
        try {
            tap(menu, R.id.menu_item_title, "Quiz");
            idleUntil(() -> activity.get().findViewById(R.id.react_view) != null);
        } finally {
            System.setOut(out);
        }

        final List<String> created = new ArrayList<>();
        for (final String line : printed.toString().split("\n")) {
            if (line.startsWith("React Native: native module ")) {
                // For a line such as "React Native: native module Application ...", splitting on
                // spaces puts the module name at index 4.
                created.add(line.split(" ")[4]);
            }
        }
        // The modules are checked by name and in their order of creation.
        assertEquals(List.of("Application", "Navigator", "Authenticator"), created);
    }

    @Test
    public void chatAsksASignedOutUserToSignInAndCountsTheUnreadMessagesOnceSignedIn() throws Exception {
        final RecyclerView menu = openSpringExpo();
        tap(menu, R.id.menu_item_title, "Chat");
        idleUntil(() -> activity.get().findViewById(R.id.registration_button_login) != null);
        // A signed-out user sees the sign-in button instead of the chat.
        assertTrue(activity.get().findViewById(R.id.registration_button_login).isShown());

        final ServicesFixture fixture = new ServicesFixture();
        fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        // The event's update brings the profile of the signed-in attendee.
        fixture.services.eventManager().switchEvent(1L).blockingAwait();
        final EventDatabase2.ChatDao chats = fixture.database.chatDao();
        // Creates a room of 101 and 102 and raises its unread count twice, to 2.
        chats.createRoomIfAbsent("room", 101, 102).andThen(chats.increaseUnreadCount("room"))
                .andThen(chats.increaseUnreadCount("room")).blockingAwait();
        // Back returns to the menu, now for the signed-in user.
        activity.get().onBackPressed();
        final RecyclerView signedIn = activity.get().findViewById(R.id.menu_view);
        // Each of the two counts is a change of its own, so the badge may show 1 on the way to 2.
        idleUntil(() -> List.of("2").equals(texts(signedIn, R.id.menu_item_badge)));
        assertEquals(List.of("2"), texts(signedIn, R.id.menu_item_badge));
        // Read again on a return to the foreground, the event's components go on counting in the
        // menu that shows.
        final EventServices.EventData event = fixture.services.eventManager().observeEventData().blockingFirst();
        // The current settings object is kept, so the wait after the foreground return can detect
        // a new one by identity.
        final EventSettings read = event.observeSettings().blockingFirst();
        // Pausing through resuming makes the event's settings reload.
        activity.pause().stop().restart().resume();
        idleUntil(() -> event.observeSettings().blockingFirst() != read);
        // A third unread message still reaches the badge, showing the reloaded components still
        // count.
        chats.increaseUnreadCount("room").blockingAwait();
        idleUntil(() -> List.of("3").equals(texts(signedIn, R.id.menu_item_badge)));
        assertEquals(List.of("3"), texts(signedIn, R.id.menu_item_badge));

        tap(signedIn, R.id.menu_item_title, "Chat");
        // A signed-in user's chat shows a ListView as the first child of the main content.
        idleUntil(() -> ((ViewGroup) activity.get().findViewById(R.id.main_content)).getChildAt(0) instanceof ListView);
        assertTrue(((ViewGroup) activity.get().findViewById(R.id.main_content)).getChildAt(0) instanceof ListView);
    }

    @Test
    public void theToolbarsNavigationButtonLeadsToTheMenuAndShowsTheUnreadDotUntilASignOut() throws Exception {
        final RecyclerView menu = openSpringExpo();
        final ServicesFixture fixture = new ServicesFixture();
        fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        fixture.services.eventManager().switchEvent(1L).blockingAwait();
        final EventDatabase2.ChatDao chats = fixture.database.chatDao();
        // One unread message, so the badge shows 1.
        chats.createRoomIfAbsent("room", 101, 102).andThen(chats.increaseUnreadCount("room")).blockingAwait();
        idleUntil(() -> List.of("1").equals(texts(menu, R.id.menu_item_badge)));
        tap(menu, R.id.menu_item_title, "Schedule");
        // Opening Schedule shows a pager toolbar whose navigation icon should carry the dot.
        idleUntil(() -> activity.get().findViewById(R.id.pager_view_toolbar) != null && navigationDot());
        assertEquals(Boolean.TRUE, navigationDot());

        final ArrayList<View> buttons = new ArrayList<>();
        // The navigation button is found by its "Menu" content description.
        activity.get().findViewById(R.id.pager_view_toolbar).findViewsWithText(buttons, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        idleUntil(() -> List.of("1").equals(texts(activity.get().findViewById(R.id.menu_view), R.id.menu_item_badge)));
        assertEquals(List.of("1"), texts(activity.get().findViewById(R.id.menu_view), R.id.menu_item_badge));

        // Signed out, the guest's menu and toolbars count nothing.
        fixture.auth.operations().logout(1L, false).blockingAwait();
        // After sign-out no badge shows, while the menu still starts with Schedule.
        idleUntil(() -> texts(activity.get().findViewById(R.id.menu_view), R.id.menu_item_badge).isEmpty());
        assertEquals(List.of("Schedule"), texts(activity.get().findViewById(R.id.menu_view), R.id.menu_item_title).subList(0, 1));
        assertEquals(List.of(), texts(activity.get().findViewById(R.id.menu_view), R.id.menu_item_badge));
        tap(activity.get().findViewById(R.id.menu_view), R.id.menu_item_title, "Schedule");
        idleUntil(() -> activity.get().findViewById(R.id.pager_view_toolbar) != null);
        assertEquals(Boolean.FALSE, navigationDot());
    }

    /**
     * Whether the navigation icon of the shown pager's toolbar shows its unread dot; null without
     * the icon's dot layer.
     */
    private Boolean navigationDot() {
        // The icon is expected to be a LayerDrawable with a badge layer. When the layer is a
        // DrawableWrapper, the dot counts as shown while the wrapped drawable's alpha is above 0.
        final Drawable icon = ((android.support.v7.widget.Toolbar) activity.get().findViewById(R.id.pager_view_toolbar)).getNavigationIcon();
        final Drawable dot = icon instanceof LayerDrawable ? ((LayerDrawable) icon).findDrawableByLayerId(R.id.toolbar_icon_badge) : null;
        return dot instanceof DrawableWrapper ? DrawableCompat.getAlpha(((DrawableWrapper) dot).getWrappedDrawable()) > 0 : null;
    }

    @Test
    public void startsOnTheEventsListWithTheServersEvents() throws Exception {
        activity.setup();
        idleUntil(() -> titles(activity.get().findViewById(R.id.events_view)).size() == 3);

        final RecyclerView list = activity.get().findViewById(R.id.events_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("Spring Expo", "Autumn Forum", "Winter Gala"), titles(list));
    }

    @Test
    public void searchNarrowsTheListAndShowsTheEmptyStateWhenNothingMatches() throws Exception {
        activity.setup();
        idleUntil(() -> titles(activity.get().findViewById(R.id.events_view)).size() == 3);
        // Opens the search input and its own results list.
        activity.get().findViewById(R.id.events_search_button).performClick();
        final EditText input = activity.get().findViewById(R.id.events_search_input);
        final RecyclerView results = activity.get().findViewById(R.id.events_search_results);

        // The lowercase query matches the title "Autumn Forum".
        input.setText("autumn");
        idleUntil(() -> !titles(results).isEmpty());
        assertEquals(List.of("Autumn Forum"), titles(results));

        input.setText("nothing like it");
        idleUntil(() -> titles(results).isEmpty());
        assertEquals(List.of(), titles(results));
        // With no match, the empty-state view is shown.
        assertEquals(View.VISIBLE, activity.get().findViewById(R.id.events_search_empty).getVisibility());
    }

    @Test
    public void aRecreatedActivityKeepsItsScreenAndBackFromTheEventsListClosesTheApp() throws Exception {
        activity.setup();
        idleUntil(() -> titles(activity.get().findViewById(R.id.events_view)).size() == 3);
        // Recreation destroys and rebuilds the activity, and the list loads again on the same
        // screen.
        activity.recreate();
        idleUntil(() -> titles(activity.get().findViewById(R.id.events_view)).size() == 3);
        assertEquals(List.of("Spring Expo", "Autumn Forum", "Winter Gala"), titles(activity.get().findViewById(R.id.events_view)));

        // Back from the events list finishes the activity.
        activity.get().onBackPressed();
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void aNotificationOpenedWhileTheSplashShowsIsShownOnceItIsGone() throws Exception {
        // A push as the system delivers it; the app posts it in the tray.
        final Context context = RuntimeEnvironment.getApplication();
        // An alert push, which has inAppMessage and no url, delivered to the service, which posts
        // it in the tray.
        Robolectric.buildService(NotificationService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("alert", "Doors open").putExtra("inAppMessage", "Doors open at nine")).create().startCommand(0, 1);
        final NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The intent saved in the posted notification, which the launch below uses.
        final Intent opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The launch through the notification starts on the splash, which holds it.
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        // The notification shows as a dialog once the splash is gone.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the inAppMessage text, not the alert title.
        assertEquals("Doors open at nine", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
