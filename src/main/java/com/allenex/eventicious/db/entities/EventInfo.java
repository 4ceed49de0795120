package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * Public information about an event, keyed by the event's key. The event id is kept as text and
 * may be missing until it is known.
 */
@io.requery.Entity
public interface EventInfo {

  /**
   * An event that is not READY yet can't be opened (EventPresenter).
   */
  enum State {
    READY,
    PREPARING
  }

  /**
   * An ANNOUNCED event has no dates yet; a user can say that he is going (EventPresenter).
   */
  enum Status {
    NOT_STARTED,
    IN_PROGRESS,
    ENDED,
    ANNOUNCED
  }

  @Key
  String getKey();

  String getEventId();

  String getTitle();

  String getDescription();

  String getTicketUrl();

  State getState();

  Status getStatus();

  /**
   * The colours of the event. The events list carries none, so this is the default branding;
   * not stored (requery leaves default methods out).
   */
  default com.allenex.eventicious.api.events.EventSettings.Branding getColorScheme() {
    return new com.allenex.eventicious.api.events.EventSettings.Branding();
  }
}
