package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converter.PreciseDateConverter;

import io.requery.Convert;
import io.requery.Key;

import java.util.Date;

/**
 * A survey of an event, or of one session of it, stored as the survey data it was synced with.
 */
@io.requery.Entity
public interface Poll {

  @Key
  String getId();

  long getEventId();

  /**
   * The session the survey belongs to, 0 for a survey of the whole event.
   */
  long getSessionId();

  String getData();

  boolean isHidden();

  /**
   * When the survey was last saved from a sync.
   */
  @Convert(PreciseDateConverter.class)
  Date getSyncedAt();
}
