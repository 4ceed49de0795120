/*
 * Wraps a packed 32-bit ARGB int as an immutable, serializable value with alpha in the top byte,
 * then red, green and blue. parse turns hex strings of 3, 4, 6 or 8 digits into instances and logs
 * and returns null for anything else. toString prints the value back as an eight-digit hex string.
 * The static channel extractors and the private packers do the bit work shared by parse and
 * withAlpha.
 */
package com.allenex.eventicious;

import com.allenex.eventicious.logging.Logger;

import java.io.Serializable;
import java.util.Locale;

/**
 * Custom color class
 */
public final class Color implements Serializable {

    /**
     * Packed ARGB value; equals and hashCode look only at this int.
     */
    private final int color;

    public Color(final int color) {
        this.color = color;
    }

    /**
     * Gets underlying ARGB color value
     *
     * @return color value
     */
    public int getColor() {
        return color;
    }

    /**
     * Gets a new Color object with alpha channel changed
     *
     * @param alpha new alpha channel value
     * @return new Color object
     */
    public Color withAlpha(final float alpha) {
        // The channel extractors read bits 16-23, 8-15 and 0-7, so the old alpha byte is dropped
        // and replaced.
        final int oldRed = red(color);
        final int oldGreen = green(color);
        final int oldBlue = Color.blue(color);

        // Alpha is a fraction scaled to 0-255 and truncated by the cast: 0.5 gives (int)127.5 =
        // 127, which is 0x7F, and 1.0 gives 255.
        final int newColor = argb((int)(alpha * 255), oldRed, oldGreen, oldBlue);

        return new Color(newColor);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Compares exact classes, so only another Color holding the same int is equal.
        if (o != null && getClass() == o.getClass()) {
            final Color color1 = (Color)o;

            return color == color1.color;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Returns the int itself, which matches equals comparing only that value.
        return color;
    }

    @Override
    public String toString() {
        return toHexString(color);
    }

    /**
     * Parses the given color string and returns parsed Color object
     *
     * @param color color string
     * @return Color object, null in case of parsing error
     */
    public static Color parse(final String color) {
        // Both null and empty input give null without logging.
        if (color == null || color.isEmpty()) {
            return null;
        }

        try {
            // Every character that is not a hex digit is removed first, so "#FF8800" becomes
            // "FF8800"; other letters are dropped silently too.
            final String notAlphaHex = color.replaceAll("[^a-fA-F0-9]*", "");
            final int length = notAlphaHex.length();

            // The remaining digit count selects the format; other lengths, such as 5 or 7, are
            // logged and give null.
            switch (length) {
                case 3: {
                    // A single digit is widened by multiplying it by 0x11, so "#f80" gives 0xFF,
                    // 0x88 and 0x00, and rgb adds full alpha to make 0xFFFF8800.
                    final int r = Integer.parseInt(notAlphaHex.substring(0, 1), 16) * 0x11;
                    final int g = Integer.parseInt(notAlphaHex.substring(1, 2), 16) * 0x11;
                    final int b = Integer.parseInt(notAlphaHex.substring(2, 3), 16) * 0x11;

                    return new Color(rgb(r, g, b));
                }

                case 4: {
                    final int r = Integer.parseInt(notAlphaHex.substring(0, 1), 16) * 0x11;
                    final int g = Integer.parseInt(notAlphaHex.substring(1, 2), 16) * 0x11;
                    final int b = Integer.parseInt(notAlphaHex.substring(2, 3), 16) * 0x11;
                    final int a = Integer.parseInt(notAlphaHex.substring(3, 4), 16) * 0x11;

                    // The four widened digits are passed to argb in the order they appear in the
                    // string.
                    return new Color(argb(r, g, b, a));
                }

                case 6: {
                    // Two digits per channel, so "FF8800" gives the same 0xFFFF8800 as "#f80".
                    final int r = Integer.parseInt(notAlphaHex.substring(0, 2), 16);
                    final int g = Integer.parseInt(notAlphaHex.substring(2, 4), 16);
                    final int b = Integer.parseInt(notAlphaHex.substring(4, 6), 16);

                    return new Color(rgb(r, g, b));
                }

                case 8: {
                    final int r = Integer.parseInt(notAlphaHex.substring(0, 2), 16);
                    final int g = Integer.parseInt(notAlphaHex.substring(2, 4), 16);
                    final int b = Integer.parseInt(notAlphaHex.substring(4, 6), 16);
                    final int a = Integer.parseInt(notAlphaHex.substring(6, 8), 16);

                    return new Color(argb(r, g, b, a));
                }

                default: {
                    Logger.log("Color", "Unsupported color format %s", color);
                    return null;
                }
            }
        }
        catch (Exception ex) {
            // Any exception is logged with the input and mapped to null, just like an unsupported
            // length.
            Logger.log("Color", "Unable to parse color %s", ex, color);
            return null;
        }
    }

    /**
     * Gets hex string representation of the color
     *
     * @param color color integer value
     * @return hex string
     */
    public static String toHexString(final int color) {
        // %08X prints all 32 bits as uppercase hex, padded to eight digits, so 0xFFFF8800 prints
        // as "#FFFF8800" and transparent black as "#00000000".
        return String.format(Locale.US, "#%08X", color);
    }

    public static int red(final int color) {
        // For 0xFFFF8800, red gives 0xFF, green 0x88 and blue 0x00.
        return ((color >> 16) & 0xFF);
    }

    public static int green(final int color) {
        return ((color >> 8) & 0xFF);
    }

    public static int blue(final int color) {
        return (color & 0xFF);
    }

    private static int rgb(final int r, final int g, final int b) {
        // rgb always sets alpha to 0xFF, while argb takes alpha as its first argument; both assume
        // each channel is in 0-255, since larger values spill into neighbouring bits.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int argb(final int a, final int r, final int g, final int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
