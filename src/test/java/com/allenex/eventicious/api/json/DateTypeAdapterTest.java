/*
 * Checks the Gson date adapter: zone-less text is read as UTC and cut to milliseconds, dates are
 * written with milliseconds and a trailing Z, JSON null reads as null, and text in another form
 * fails as a Gson syntax error.
 */
package com.allenex.eventicious.api.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

import org.junit.Test;

public class DateTypeAdapterTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();

    @Test
    public void datesAreReadAsUtcAndWrittenWithMillis() {
        // Six fraction digits come in, but a Date holds only milliseconds, so .123456 is cut to
        // 123 ms, as the epoch value below shows.
        final Date date = gson.fromJson("\"2017-07-14T02:40:00.123456\"", Date.class);
        assertEquals(1_500_000_000_123L, date.getTime());
        assertEquals("\"2017-07-14T02:40:00.123Z\"", gson.toJson(date, Date.class));
        assertNull(gson.fromJson("null", Date.class));
        // With both flags false, the text has neither the milliseconds nor the Z that toJson
        // writes.
        assertEquals("2017-07-14T02:40:00", DateTypeAdapter.formatDate(new Date(1_500_000_000_000L), false, false));
    }

    @Test(expected = JsonSyntaxException.class)
    public void brokenDateIsASyntaxError() {
        gson.fromJson("\"14.07.2017\"", Date.class);
    }
}
