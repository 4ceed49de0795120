package com.allenex.eventicious.db.entities;

import io.requery.CascadeAction;
import io.requery.Key;
import io.requery.ManyToOne;
import io.requery.Table;

/**
 * Links a session to one of its speakers, stored per event and locale.
 */
@io.requery.Entity(name = "SpeakerEntity")
@Table(name = "Speaker")
public interface SessionSpeaker {

  @Key
  long getId();

  long getEventId();

  String getLocale();

  @ManyToOne
  Session getSession();

  /**
   * Saving a link leaves the attendee's row as the attendee and speaker loads wrote it.
   */
  @ManyToOne(cascade = CascadeAction.NONE)
  Attendee getAttendee();
}
