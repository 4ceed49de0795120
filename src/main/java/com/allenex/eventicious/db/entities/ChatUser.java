package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * A chat user; the id is the attendee's user id.
 */
@io.requery.Entity
public interface ChatUser {

  enum Status {
    PENDING
  }

  @Key
  long getId();

  String getName();

  Status getStatus();
}
