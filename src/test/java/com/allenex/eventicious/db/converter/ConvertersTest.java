/*
 * Round-trips values through the database column converters: the advanced-settings set as a
 * number, colors, comma-separated lists of longs, and two date text forms, one with milliseconds
 * and a zone offset and one to whole seconds in UTC. Unreadable date text fails with
 * UnsupportedOperationException, and a non-number in a list fails with NumberFormatException.
 */
package com.allenex.eventicious.db.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.db.entities.Session;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

public class ConvertersTest {

    @Test
    public void valuesComeBackAsTheyWereStored() {
        final AdvancedSettingsConverter settings = new AdvancedSettingsConverter();
        final EnumSet<Session.AdvancedSetting> all = EnumSet.allOf(Session.AdvancedSetting.class);
        // The full set of settings persists as the number 3, and the round trip gives the same set
        // back.
        assertEquals(Long.valueOf(3), settings.convertToPersisted(all));
        assertEquals(all, settings.convertToMapped(null, settings.convertToPersisted(all)));

        final ColorConverter colors = new ColorConverter();
        // The color keeps all four bytes, alpha included, through the round trip.
        assertEquals(new Color(0x80FF8040), colors.convertToMapped(Color.class, colors.convertToPersisted(new Color(0x80FF8040))));

        final LongListConverter longs = new LongListConverter();
        assertEquals("1,2,3", longs.convertToPersisted(Arrays.asList(1L, 2L, 3L)));
        // Empty entries between commas are skipped, so "1,,2" gives two numbers.
        assertEquals(Arrays.asList(1L, 2L), longs.convertToMapped(null, "1,,2"));
        // Null persists to a value that reads back as an empty list, not null.
        assertEquals(List.of(), longs.convertToMapped(null, longs.convertToPersisted(null)));

        final Date date = new Date(1_500_000_000_123L);
        final PreciseDateConverter precise = new PreciseDateConverter();
        // This form keeps milliseconds and a numeric offset, so the round trip is exact.
        assertEquals("2017-07-14T02:40:00.123+0000", precise.convertToPersisted(date));
        assertEquals(date, precise.convertToMapped(Date.class, precise.convertToPersisted(date)));

        final UtcDateConverter utc = new UtcDateConverter();
        // This form drops milliseconds, so the 123 ms are lost and the date reads back at the
        // whole second.
        assertEquals("2017-07-14T02:40:00Z", utc.convertToPersisted(date));
        assertEquals(new Date(1_500_000_000_000L), utc.convertToMapped(Date.class, utc.convertToPersisted(date)));
        // A null column reads as a null date.
        assertNull(utc.convertToMapped(Date.class, null));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void brokenDateTextFailsTheRead() {
        new UtcDateConverter().convertToMapped(Date.class, "yesterday");
    }

    @Test(expected = NumberFormatException.class)
    public void brokenNumberListFailsTheRead() {
        new LongListConverter().convertToMapped(null, "1,x");
    }
}
