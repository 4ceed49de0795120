package com.allenex.eventicious.services.chats;

/**
 * Exponential backoff of reconnections: the first attempt waits the initial delay, each next one
 * the previous delay times the factor, up to the maximum.
 */
final class FieldUpdater {

    private final double initialDelay;
    private final double maxDelay;
    private final double factor;

    private int attempt;

    FieldUpdater(double initialDelay, double maxDelay, double factor) {
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.factor = factor;
    }

    synchronized void reset() {
        attempt = 0;
    }

    synchronized void nextAttempt() {
        attempt++;
    }

    /**
     * Milliseconds to wait before the current attempt; 0 before the first.
     */
    synchronized long getDelay() {
        if (attempt == 0) {
            return 0;
        }
        return (long) Math.min(maxDelay, initialDelay * Math.pow(factor, attempt - 1));
    }
}
