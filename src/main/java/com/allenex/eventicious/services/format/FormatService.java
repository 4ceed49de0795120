package com.allenex.eventicious.services.format;

import com.allenex.eventicious.services.qr.QrEncoder;

/**
 * Turns the app's data into the forms it is shown in, such as QR codes.
 */
public interface FormatService extends QrEncoder {
}
