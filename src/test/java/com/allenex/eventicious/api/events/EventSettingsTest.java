/*
 * Checks how Gson reads EventSettings and EventStrings. Components are kept only when they are
 * objects with a known type, each becoming its own class. Colour text becomes ARGB ints, with
 * defaults for missing or broken values. An unknown logo type becomes IMAGE. Writing a result and
 * reading it back gives an equal object.
 */
package com.allenex.eventicious.api.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allenex.eventicious.api.events.components.MapComponent;
import com.allenex.eventicious.api.events.components.ScheduleComponent;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;

public class EventSettingsTest {

    private final Gson gson = new Gson();

    @Test
    public void componentsAreReadByTheirTypeAndWrittenBack() {
        // Of the five entries, the bare string "x", the unknown type and the entry with no type
        // are dropped, leaving the Schedule and Map components.
        final EventSettings settings = gson.fromJson("{\"components\":[{\"type\":\"Schedule\",\"uuid\":\"s\",\"acl\":[1,2]},"
                + "\"x\",{\"type\":\"Unknown\"},{\"uuid\":\"no type\"},{\"type\":\"Map\",\"name\":\"Venue\"}],"
                + "\"branding\":{\"accentColor\":\"#FF112233\",\"topMenuLogo\":{\"type\":\"icon\"}},"
                + "\"settings\":{\"questions\":{\"enabled\":true}}}", EventSettings.class);

        assertEquals(2, settings.getComponents().size());
        assertTrue(settings.getComponents().get(0) instanceof ScheduleComponent);
        // The component's "acl" array is read as its list of groups.
        assertEquals(Arrays.asList(1L, 2L), settings.getComponents().get(0).getGroups());
        assertTrue(settings.getComponents().get(1) instanceof MapComponent);
        assertEquals("Venue", settings.getComponents().get(1).getName());
        assertEquals(0xFF112233, settings.getBranding().getAccentColor());
        // The JSON gives no menu colour, so the default applies.
        assertEquals(EventSettings.Branding.DEFAULT_MENU_COLOR, settings.getBranding().getMenuColor());
        assertEquals(EventSettings.Branding.MenuLogo.Type.ICON, settings.getBranding().getTopMenuLogo().getType());
        assertTrue(settings.getSettings().getQuestions().isEnabled());

        // The round trip shows that serialization writes every field it reads.
        assertEquals(settings, gson.fromJson(gson.toJson(settings), EventSettings.class));
    }

    @Test
    public void badComponentsAndColoursFallBack() {
        final EventSettings settings = gson.fromJson(
                "{\"components\":{\"type\":\"Map\"},\"branding\":{\"accentColor\":\"#12345\"}}", EventSettings.class);

        assertTrue(settings.getComponents().isEmpty());
        assertEquals(EventSettings.Branding.DEFAULT_ACCENT_COLOR, settings.getBranding().getAccentColor());
        // The unknown logo type "banner" falls back to IMAGE.
        assertEquals(EventSettings.Branding.MenuLogo.Type.IMAGE,
                gson.fromJson("{\"type\":\"banner\"}", EventSettings.Branding.MenuLogo.class).getType());
    }

    @Test
    public void eventStringsAreReadBySection() {
        final EventStrings strings = gson.fromJson("{\"registrationInfo\":{\"title\":\"Welcome\",\"text\":\"Sign up\"},"
                + "\"attendeeInfo\":{\"title\":\"Guests\"}}", EventStrings.class);

        assertEquals("Welcome", strings.getRegistrationInfo().getTitle());
        assertEquals("Sign up", strings.getRegistrationInfo().getText());
        assertEquals("Guests", strings.getAttendeeInfo().getTitle());
        // A section missing from the JSON stays null.
        assertEquals(null, strings.getOnboardingInfo());
        assertEquals(strings, gson.fromJson(gson.toJson(strings), EventStrings.class));
    }
}
