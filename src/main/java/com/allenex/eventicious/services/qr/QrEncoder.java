package com.allenex.eventicious.services.qr;

import android.graphics.Bitmap;

/**
 * Draws text as a QR code.
 */
public interface QrEncoder {

    /**
     * A black on white QR code of the text, scaled to fit width by height pixels.
     */
    Bitmap encode(String text, int width, int height);
}
