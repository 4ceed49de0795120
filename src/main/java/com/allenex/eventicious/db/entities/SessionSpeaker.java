package com.allenex.eventicious.db.entities;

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

  @ManyToOne
  Attendee getAttendee();
}
