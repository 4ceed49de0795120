package com.allenex.eventicious.db.entities;

import io.requery.Generated;
import io.requery.Key;

/**
 * A vote for a question, by device user id and, when signed in, by profile id.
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
}
