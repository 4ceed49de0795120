package com.allenex.eventicious.services.format;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

/**
 * Draws QR codes with QrCode, one square block of pixels per module, centred in the bitmap.
 */
public final class DefaultFormatService implements FormatService {

    @Override
    public Bitmap encode(final String text, final int width, final int height) {
        final boolean[][] modules = QrCode.encode(text);
        // A quiet zone of 4 modules goes round the code.
        final int size = modules.length + 8;
        final int scale = Math.max(1, Math.min(width, height) / size);
        final int left = (width - modules.length * scale) / 2;
        final int top = (height - modules.length * scale) / 2;

        final int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.WHITE);
        for (int y = 0; y < modules.length; y++) {
            for (int x = 0; x < modules.length; x++) {
                if (!modules[y][x]) {
                    continue;
                }
                for (int dy = 0; dy < scale; dy++) {
                    final int row = (top + y * scale + dy) * width;
                    Arrays.fill(pixels, row + left + x * scale, row + left + (x + 1) * scale, Color.BLACK);
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
