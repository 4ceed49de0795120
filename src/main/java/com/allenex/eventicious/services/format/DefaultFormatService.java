/*
 * Turns text into a QR bitmap: ZXing encodes the UTF-8 text into a module matrix of the requested
 * size, and each matrix cell becomes one ARGB pixel.
 */
package com.allenex.eventicious.services.format;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * Draws QR codes with ZXing's encoder, black modules on white, scaled to fill the bitmap.
 */
public final class DefaultFormatService implements FormatService {

    @Override
    public Bitmap encode(final String text, final int width, final int height) {
        final BitMatrix modules;
        try {
            modules = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
                                                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            // An encoding failure is rethrown unchecked, so callers need not handle
            // WriterException.
            throw new IllegalArgumentException(e);
        }
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so with width 200 the cell at x 3, y 2 lands at
                // index 2 * 200 + 3 = 403.
                pixels[y * width + x] = modules.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
