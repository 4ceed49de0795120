package com.allenex.eventicious.db.entities;

/**
 * A schedule session.
 */
public interface Session {

    /**
     * Per-session options, stored as a bit set by AdvancedSettingsConverter.
     */
    enum AdvancedSetting {
        QUESTIONS,
        PREMODERATION
    }
}
