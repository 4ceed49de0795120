package com.allenex.eventicious.db.entities;

import io.requery.Generated;
import io.requery.Key;

/**
 * A vote for a question, by device user id and, when signed in, by profile id. Taking back a sent
 * like only flags it until the deletion is sent, as with questions.
 */
@io.requery.Entity
public interface Like {

  @Key
  @Generated
  long getId();

  long getEventId();

  long getSessionId();

  String getUserId();

  Long getAttendeeId();

  long getQuestionId();

  String getQuestionText();

  /**
   * Id the data store gave the like, or null while it is not sent.
   */
  String getRemoteId();

  /**
   * Set on a sent like that was taken back locally and whose deletion is not yet sent.
   */
  boolean isDeleted();
}
