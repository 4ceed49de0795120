/*
 * Routes every level method into print, which takes the error from the last argument, formats the
 * message in the US locale and hands it to dispatch. dispatch passes it to each printer added
 * through register. errorf skips that lookup and takes its error separately. A bad format never
 * throws to the caller; the raw format is logged instead.
 */
package com.allenex.eventicious.logging;

import com.allenex.eventicious.config.LogLevel;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static log front: formats each message and hands it to every registered printer. With no
 * printer registered, messages go nowhere.
 */
public final class Logger {

    /**
     * A sink for log messages.
     */
    public interface Printer {
        void print(LogLevel level, String tag, String message, Throwable error);
    }

    /**
     * Copy-on-write, so a loop in dispatch walks a snapshot: a printer registered during a
     * dispatch gets only later messages, and the loop never throws a
     * ConcurrentModificationException.
     */
    private static final List<Printer> printers = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void register(final Printer printer) {
        printers.add(printer);
    }

    public static void verbose(final String tag, final String format, final Object... args) {
        print(LogLevel.VERBOSE, tag, format, args);
    }

    public static void debug(final String tag, final String format, final Object... args) {
        print(LogLevel.DEBUG, tag, format, args);
    }

    public static void d(final String tag, final String format, final Object... args) {
        print(LogLevel.DEBUG, tag, format, args);
    }

    public static void log(final String tag, final String format, final Object... args) {
        print(LogLevel.DEBUG, tag, format, args);
    }

    public static void info(final String tag, final String format, final Object... args) {
        print(LogLevel.INFO, tag, format, args);
    }

    public static void warn(final String tag, final String format, final Object... args) {
        print(LogLevel.WARN, tag, format, args);
    }

    /**
     * The message is the error's toString, or "null" when the error is null.
     */
    public static void warn(final String tag, final Throwable error) {
        print(LogLevel.WARN, tag, String.valueOf(error), error);
    }

    public static void error(final String tag, final String format, final Object... args) {
        print(LogLevel.ERROR, tag, format, args);
    }

    public static void error(final String tag, final Throwable error) {
        print(LogLevel.ERROR, tag, String.valueOf(error), error);
    }

    public static void e(final String tag, final String format, final Object... args) {
        print(LogLevel.ERROR, tag, format, args);
    }

    /**
     * The error is given explicitly here and is not among the format arguments, so it is never
     * looked for at the end of args.
     */
    public static void errorf(final String tag, final String format, final Throwable error, final Object... args) {
        dispatch(LogLevel.ERROR, tag, format(format, args), error);
    }

    private static void print(final LogLevel level, final String tag, final String format, final Object... args) {
        // A trailing Throwable that the format does not consume is the message's error.
        Throwable error = null;
        // Example: error("T", "failed %s", id, e) formats "failed " plus id, since String.format
        // ignores the extra e, and e becomes the message's error.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            error = (Throwable) args[args.length - 1];
        }
        dispatch(level, tag, format(format, args), error);
    }

    private static void dispatch(final LogLevel level, final String tag, final String message, final Throwable error) {
        for (final Printer printer : printers) {
            printer.print(level, tag, message, error);
        }
    }

    private static String format(final String format, final Object... args) {
        // With no arguments the format is not run through String.format, so a literal "%" in it is
        // kept; a null format gives a null message.
        if (format == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
