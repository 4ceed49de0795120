/*
 * Static hashing helpers: HMAC-SHA1 over UTF-8 text, an MD5 digest of raw bytes, and uppercase hex
 * encoding for printing either result.
 */
package com.allenex.eventicious.crypto;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HashUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static byte[] hmacSha1(final String message, final String key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // Key and message are both encoded as UTF-8, so the same text yields the same MAC whatever
        // the platform's default charset.
        final SecretKeySpec signingKey =
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1");
        final Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
    }

    public static String toHex(final byte[] bytes) {
        final char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes 255, whose high nibble 15
            // and low nibble 15 each index "F", giving "FF".
            final int value = bytes[i] & 0xFF;
            hex[i * 2] = HEX_DIGITS[value >>> 4];
            hex[i * 2 + 1] = HEX_DIGITS[value & 0x0F];
        }
        return new String(hex);
    }

    public static byte[] md5(final byte[] bytes) throws NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(bytes);
        return digest.digest();
    }
}
