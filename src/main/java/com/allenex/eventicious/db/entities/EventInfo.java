package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * Public information about an event, keyed by the event's key. The event id is kept as text and
 * may be missing until it is known.
 */
@io.requery.Entity
public interface EventInfo {

  enum State {
    READY
  }

  enum Status {
    NOT_STARTED,
    IN_PROGRESS,
    ENDED
  }

  @Key
  String getKey();

  String getEventId();

  String getTitle();

  String getDescription();

  String getTicketUrl();

  State getState();

  Status getStatus();
}
