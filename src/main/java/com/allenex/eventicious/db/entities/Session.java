package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converter.AdvancedSettingsConverter;
import com.allenex.eventicious.db.converter.LongListConverter;
import com.allenex.eventicious.db.converter.UtcDateConverter;

import io.requery.Convert;
import io.requery.JunctionTable;
import io.requery.Key;
import io.requery.ManyToMany;
import io.requery.OneToMany;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * A schedule session, stored per event and locale.
 */
@io.requery.Entity
public interface Session {

    /**
     * Per-session options, stored as a bit set by AdvancedSettingsConverter.
     */
    enum AdvancedSetting {
        QUESTIONS,
        PREMODERATION
    }

    /**
     * Kinds of schedule entries: a session, and fillers and advertisements, which get no time
     * header. Not named Type, which the generated class takes for its metadata.
     */
    enum SessionType {
        SESSION,
        FILLER,
        ADVERTISEMENT
    }

    @Key
    long getId();

    long getEventId();

    String getLocale();

    String getExternalId();

    String getTitle();

    @Convert(UtcDateConverter.class)
    Date getDate();

    /**
     * Null when the schedule gives no end.
     */
    @Convert(UtcDateConverter.class)
    Date getEndDate();

    SessionType getType();

    /**
     * Null when the session has no settings of its own, and the event's apply.
     */
    @Convert(AdvancedSettingsConverter.class)
    EnumSet<AdvancedSetting> getAdvancedSettings();

    /**
     * Ids of the attendee groups the session is shown to; empty means every group.
     */
    @Convert(LongListConverter.class)
    List<Long> getComponentIds();

    @OneToMany(mappedBy = "session")
    List<SessionSpeaker> getSpeakers();

    @JunctionTable
    @ManyToMany
    List<SessionLocation> getLocations();

    @JunctionTable
    @ManyToMany
    List<Track> getTracks();
}
