/*
 * Drives the main activity through registration, sign-in, the profile editor and sign-out,
 * starting from the events list, against the test application's server. Views are addressed by
 * resource entry name or by shown text. shown takes the last match among visible views, and find
 * waits for it through idle and throws an AssertionError when it never shows. idle advances the
 * main looper in 50 ms steps with short real sleeps, up to ten seconds of wall time, so background
 * work can finish. Served settings are changed before the activity is set up, and sentPin reads a
 * PIN held by the test server so tests can type it.
 */
package com.allenex.eventicious.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.openplant1.mercurydevelios.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registration and sign-in as a user goes through them, from the events list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h1200dp-mdpi")
public class RegistrationTest {

    private final ActivityController<MainActivity> activity =
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    /**
     * The cast needs the TestApp named in Config; it gives access to the server and the component
     * graph.
     */
    private final TestApp app = (TestApp) RuntimeEnvironment.getApplication();

    @Test
    public void aFoundAttendeeIsSentTheIdAtOnceSignsInWithItAndBackLeavesTheProfileCardForTheMenu() throws Exception {
        signInAsFoundAttendee();
        assertEquals("Pavel Orlov", text("profile_card_name"));

        // After back, find waits for the events list's label and fails if it never shows.
        activity.get().onBackPressed();
        find("All events");
    }

    @Test
    public void theEditorShowsTheCountryPickedAndSavesThePhoneWithItsCode() throws Exception {
        signInAsFoundAttendee();
        tap("Edit");
        // The country picker opens from the field and a country is chosen; the phone is then typed
        // into the input in the same row as the field.
        tap("Country");
        tap("Алжир (+213)");
        ((TextView) ((View) find("profile_field_country").getParent()).findViewById(R.id.profile_field_input)).setText("6641234567");
        tap("Save");
        // Not a number of the country picked first; the next pick applies to the number as typed.
        idle(() -> ShadowDialog.getLatestDialog() != null);
        // The save is refused with the phone error while the number doesn't fit the country first
        // picked.
        assertEquals(app.getString(R.string.profile_error_phone),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        tap("profile_field_country");
        tap("Австрия (+43)");
        // The field shows the new code once it is picked, and saving again sends the code with the
        // typed number.
        assertEquals("+43", text("profile_field_country"));
        tap("Save");

        // The current user stored for event 1 is the token the profile API is read with.
        final String token = app.getComponent().getAuthComponent().getUserStore().getCurrentUser(1L);
        idle(() -> app.getComponent().getApiComponent().getProfileApi().getProfile(token).blockingGet().getPhone() != null);
        // Code and typed digits are joined, so +43 and 6641234567 give +436641234567.
        assertEquals("+436641234567", app.getComponent().getApiComponent().getProfileApi().getProfile(token).blockingGet().getPhone());
    }

    @Test
    public void refusingToParticipateSignsOutAndBackShowsNoScreenOfTheUser() throws Exception {
        signInAsFoundAttendee();
        tap("Edit");
        tap("Refuse to participate");
        tap("Apply");
        // The sign-in prompt shows once the refusal has signed the user out.
        find("Got an ID?");

        activity.get().onBackPressed();
        find("All events");
        // shown, not find, so an absent view gives null at once instead of an error after ten
        // seconds.
        assertNull(shown("hide_profile_hide"));
    }

    @Test
    public void aVkSignInReachesTheServiceAndItsCancelLeavesTheButtonsUsable() throws Exception {
        // The event's registration types get one more entry before setup, so its button shows.
        app.serveWithProfileSettings("Spring Expo", settings -> settings.getAsJsonArray("registrationTypes").add("VK"));
        openRegistration("Spring Expo");
        tap("VK");

        // Once the sign-in comes back, both buttons must be usable and no dialog left open.
        idle(() -> find("VK").isEnabled());
        assertTrue(find("VK").isEnabled());
        assertTrue(find("Facebook").isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aUserWhoSkippedAnOptionalSignInOpensTheEventAgainIntoItsMenu() throws Exception {
        // With sign-in not required the menu offers a skip, and after it, opening the event again
        // must lead straight to its menu.
        app.serveWithProfileSettings("Autumn Forum", settings -> settings.addProperty("required", false));
        activity.setup();
        tap("Autumn Forum");
        tap("event_button_open");
        tap("menu_skip");
        tap("All events");
        tap("Autumn Forum");
        tap("event_button_open");

        find("menu_view");
    }

    @Test
    public void aNewAttendeeRegistersWithThePhoneOfTheCountryChosenAndSignsIn() throws Exception {
        register("Spring Expo", "Newman");
        type("reg_signup_name_first", "Alex");
        tap("reg_signup_name_button_continue");
        // The overlay over the phone code opens the country list.
        tap("reg_confirmation_code_overlay");
        tap("Алжир (+213)");
        // The chosen country's code replaces the default in the phone step.
        assertEquals("+213", text("reg_confirmation_phone_code"));
        type("reg_confirmation_phone_input", "551234567");
        tap("Get ID");

        assertEquals("Alex Newman", text("enter_id_message_value"));
        // The PIN the test server holds under "202" is typed as the ID; the welcome step shows
        // once it is accepted.
        type("enter_id_input", app.server.sentPin("202"));
        find("reg_welcome_continue");
    }

    @Test
    public void anEventWithoutADefaultCountryOffersTheRussianCode() throws Exception {
        // With no default country in the settings, the phone step has to fall back to +7.
        app.serveWithProfileSettings("Spring Expo", settings -> settings.remove("defaultCountryCode"));
        register("Spring Expo", "Newman");
        type("reg_signup_name_first", "Alex");
        tap("reg_signup_name_button_continue");

        assertEquals("+7", text("reg_confirmation_phone_code"));
    }

    @Test
    public void aRegistrationHeldForApprovalSaysSo() throws Exception {
        register("Autumn Forum", "Newman");
        type("reg_signup_name_first", "Alex");
        tap("reg_signup_name_button_continue");
        type("reg_confirmation_phone_input", "2025550123");
        tap("Get ID");

        // The pending status comes in a dialog whose message is the app's pending string.
        idle(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.auth_confirm_status_pending),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anAttendeeSignedInToAnotherEventSignsInThroughTheQuickstart() throws Exception {
        activity.setup();
        tap("Autumn Forum");
        tap("event_button_open");
        tap("I have an ID");
        // Signing in to the first event gives the user a session that the second event's
        // quickstart can offer.
        type("enter_id_input", app.server.sentPin("201"));
        tap("reg_welcome_continue");
        activity.get().onBackPressed();
        tap("All events");
        tap("Spring Expo");
        tap("event_button_open");

        // Spring Expo's attendees include one whose email is null.
        assertEquals("Ivan Petrov", text("quickstart_card_name"));
        // A finger near the end of the filled button, away from its label, presses it.
        final Rect shown = new Rect();
        // The visible rectangle is in screen coordinates; the touch goes 4 pixels inside its right
        // edge at its middle height.
        find("quickstart_card_login").getGlobalVisibleRect(shown);
        for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.get().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, shown.right - 4, shown.centerY(), 0));
        }
        // The welcome step shows once the touch has reached the button.
        find("Welcome!");
    }

    /**
     * Signs in as Pavel Orlov, found by his name, with the ID that is sent to him as he is picked.
     */
    private void signInAsFoundAttendee() throws Exception {
        // Read before the pick, so a changed value proves the pick sent a new PIN.
        final String sentBefore = app.server.sentPin("102");
        register("Spring Expo", "Orlov");
        tap("Pavel Orlov\nEngineer, Contoso");

        assertEquals("Pavel Orlov", text("enter_id_message_value"));
        assertEquals(View.VISIBLE, find("enter_id_resend_pin").getVisibility());
        idle(() -> !sentBefore.equals(app.server.sentPin("102")));
        assertNotEquals(sentBefore, app.server.sentPin("102"));
        type("enter_id_input", app.server.sentPin("102"));
        // The profile card reads the profile once; the sign-in's update of the event fetches it.
        idle(() -> app.getComponent().getDatabase().getEventDao().findById(1L).filter(profile -> profile.getFirstName() != null).blockingGet() != null);
        tap("reg_welcome_continue");
    }

    /**
     * Opens the event's registration and enters the last name.
     */
    private void register(String event, String lastName) throws Exception {
        openRegistration(event);
        type("reg_name_input", lastName);
        tap("Continue");
    }

    /**
     * Opens the event's registration at its name step.
     */
    private void openRegistration(String event) throws Exception {
        activity.setup();
        tap(event);
        // The event's own page; its sign-in, when the event asks for one, is skipped.
        tap("event_button_open");
        // The skip button or the badge item shows, depending on whether the event asks for
        // sign-in.
        idle(() -> shown("menu_skip") != null || shown("My badge") != null);
        if (shown("menu_skip") != null) {
            tap("menu_skip");
        }
        tap("My badge");
        tap("Register");
    }

    private void tap(String name) throws Exception {
        View view = find(name);
        // A row of an AdapterView answers item clicks, not performClick, so the list is given the
        // row's position and id.
        if (view.getParent() instanceof AdapterView) {
            final AdapterView<?> list = (AdapterView<?>) view.getParent();
            final int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            // Otherwise climbs to the nearest clickable ancestor, stopping at the top of the view
            // tree.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
    }

    private void type(String name, String text) throws Exception {
        ((TextView) find(name)).setText(text);
    }

    /**
     * The text of the view, once it has one.
     */
    private String text(String name) throws Exception {
        // Waits for non-empty text, since a field may show before it is filled.
        idle(() -> shown(name) != null && ((TextView) shown(name)).length() > 0);
        return ((TextView) find(name)).getText().toString();
    }

    /**
     * The view on top with the id name or text, once it shows (ten seconds at most).
     */
    private View find(String name) throws Exception {
        idle(() -> shown(name) != null);
        final View view = shown(name);
        if (view == null) {
            throw new AssertionError("Not shown: " + name);
        }
        return view;
    }

    private View shown(String name) {
        final List<View> views = new ArrayList<>();
        collect(activity.get().getWindow().getDecorView(), views);
        View found = null;
        for (final View view : views) {
            // A view matches by the entry name of its id or by its exact text; the last match in
            // depth-first order, which draws on top, is kept.
            if (view.getId() != View.NO_ID && name.equals(view.getResources().getResourceEntryName(view.getId()))
                    || view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
                found = view;
            }
        }
        return found;
    }

    private static void collect(View view, List<View> out) {
        // A view that isn't VISIBLE is skipped with its whole subtree, so hidden screens leave no
        // matches.
        if (view.getVisibility() == View.VISIBLE) {
            out.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Runs the main looper and its clock until the condition holds, or ten seconds pass.
     */
    private static void idle(Condition condition) throws Exception {
        // The limit is wall time: each round runs 50 ms of looper time and sleeps 25 ms, so slow
        // rounds mean fewer of them. On timeout it returns quietly and the caller decides what to
        // do.
        final long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.holds()) {
                return;
            }
            Thread.sleep(25);
        }
    }
}
