package com.allenex.eventicious.config;

/**
 * Levels of log messages, from the most to the least verbose. NONE turns logging off.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    NONE
}
