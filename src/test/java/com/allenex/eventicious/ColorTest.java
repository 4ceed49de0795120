/*
 * Checks Color.parse on hex text and the "#AARRGGBB" text that toString writes back. A missing "#"
 * is accepted, six digits get an opaque alpha, and five digits, empty text or null give null.
 */
package com.allenex.eventicious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ColorTest {

    @Test
    public void parsedColorIsWrittenBackAsArgbHex() {
        final Color color = Color.parse("#80FF8040");
        assertEquals(0x80FF8040, color.getColor());
        assertEquals("#80FF8040", color.toString());
        assertEquals("#FF336699", Color.parse("336699").toString());
        // Half of 255 is 127.5, and the test expects 0x7F (127).
        assertEquals(0x7F, Color.parse("#336699").withAlpha(0.5f).getColor() >>> 24);
        // Each digit of a short form stands for two.
        assertEquals(0xFFFF8800, Color.parse("#F80").getColor());
        // Worked example: 8, F, 8 and 4 become 88, FF, 88 and 44.
        assertEquals(0x88FF8844, Color.parse("#8F84").getColor());
    }

    @Test
    public void unsupportedOrBrokenTextGivesNull() {
        assertNull(Color.parse("#12345"));
        assertNull(Color.parse(""));
        assertNull(Color.parse(null));
    }
}
