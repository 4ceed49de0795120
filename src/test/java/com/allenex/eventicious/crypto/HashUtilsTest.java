/*
 * Checks that the HMAC-SHA1 and MD5 helpers give the expected digests, that toHex writes uppercase
 * hex, and that an empty HMAC key is refused with IllegalArgumentException.
 */
package com.allenex.eventicious.crypto;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HashUtilsTest {

    @Test
    public void hashesAreWrittenAsUppercaseHex() throws Exception {
        assertEquals("DE7C9B85B8B78AA6BC8A7A36F70A90701C9DB4D9",
                HashUtils.toHex(HashUtils.hmacSha1("The quick brown fox jumps over the lazy dog", "key")));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", HashUtils.toHex(HashUtils.md5("abc".getBytes(StandardCharsets.UTF_8))));
        // Each byte gives exactly two digits, so 0x0F keeps its leading zero and 0xA0 is read as
        // unsigned 160, not a negative number.
        assertEquals("0FA0", HashUtils.toHex(new byte[]{0x0F, (byte) 0xA0}));
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyKeyIsRefused() throws Exception {
        HashUtils.hmacSha1("message", "");
    }
}
