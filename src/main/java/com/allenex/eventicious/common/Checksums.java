package com.allenex.eventicious.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Compares content with an MD5 digest, such as the one of a Content-MD5 header.
 */
public final class Checksums {

    private Checksums() {
    }

    /**
     * Reads the stream to its end and closes it. False when it cannot be read.
     */
    public static boolean matches(final InputStream input, final byte[] md5) {
        try (InputStream in = input) {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final byte[] buffer = new byte[8192];

            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }

            return Arrays.equals(digest.digest(), md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static boolean matches(final File file, final byte[] md5) {
        try {
            return matches(new FileInputStream(file), md5);
        } catch (IOException e) {
            return false;
        }
    }
}
