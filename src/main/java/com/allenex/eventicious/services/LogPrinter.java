/*
 * Forwards log messages to the Android system log. The level threshold is read from config once,
 * at construction.
 */
package com.allenex.eventicious.services;

import android.util.Log;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.config.LogLevel;
import com.allenex.eventicious.logging.Logger;

/**
 * Prints log messages to the system log, from the configured level up. The level NONE prints
 * nothing.
 */
public final class LogPrinter implements Logger.Printer {
    private final LogLevel minLevel;

    public LogPrinter(final AppConfig config) {
        minLevel = config.getApplication().getLogLevel();
    }

    @Override
    public void print(final LogLevel level, final String tag, final String message, final Throwable error) {
        // compareTo follows LogLevel's declaration order, so levels declared before minLevel are
        // dropped.
        if (level == LogLevel.NONE || level.compareTo(minLevel) < 0) {
            return;
        }

        // A stack trace, when given, goes on the lines after the message.
        final String text = error == null ? message : message + '\n' + Log.getStackTraceString(error);
        Log.println(priorityOf(level), tag, String.valueOf(text));
    }

    private static int priorityOf(final LogLevel level) {
        // Any level not listed here, ERROR included, is printed at Log.ERROR priority.
        switch (level) {
            case VERBOSE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }
}
