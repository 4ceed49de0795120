package com.allenex.eventicious.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.allenex.eventicious.config.LogLevel;
import com.allenex.eventicious.logging.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps every log message in a file in the cache directory, so that a user can send the log to
 * support. The file starts over once it has grown past MAX_SIZE.
 */
public final class LogSender implements Logger.Printer {
    private static final long MAX_SIZE = 512 * 1024;
    private static final int MAX_TEXT_LENGTH = (int) (MAX_SIZE / 8);

    private final File file;

    public LogSender(final Context context) {
        file = logFile(context);
    }

    @Override
    public synchronized void print(final LogLevel level, final String tag, final String message, final Throwable error) {
        if (file.length() > MAX_SIZE) {
            file.delete();
        }

        try (Writer writer = new FileWriter(file, true)) {
            writer.write(String.format(Locale.US, "%tF %<tT %s/%s: %s%n", new Date(), level, tag, message));

            if (error != null) {
                writer.write(Log.getStackTraceString(error));
                writer.write('\n');
            }
        } catch (IOException e) {
            // The log itself cannot be logged; the message is dropped.
        }
    }

    /**
     * Offers the log to any app that sends plain text, such as a mail app.
     */
    public static void sendLogs(final Context context) {
        final File file = logFile(context);
        String text = "";

        try {
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
            text = text.substring(Math.max(0, text.length() - MAX_TEXT_LENGTH));
        } catch (IOException e) {
            Logger.error("LogSender", e);
        }

        final Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);

        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The same as sendLogs.
     */
    public static void send(final Context context) {
        sendLogs(context);
    }

    private static File logFile(final Context context) {
        return new File(context.getCacheDir(), "app.log");
    }
}
