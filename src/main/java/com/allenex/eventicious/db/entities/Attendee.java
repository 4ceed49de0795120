package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * An attendee or speaker of an event, stored per event and locale.
 */
@io.requery.Entity
public interface Attendee {

  enum Role {
    ATTENDEE,
    SPEAKER
  }

  @Key
  long getId();

  long getEventId();

  String getLocale();

  String getExternalId();

  /**
   * Id of the attendee's chat user, if any.
   */
  Long getUserId();

  Role getRole();

  String getEmail();

  String getFirstName();

  String getLastName();

  String getCompany();

  String getPosition();

  String getDetails();

  String getTags();

  String getKeywords();

  String getPhotoUrl();

  boolean isFlagged();

  boolean isHiddenFromAttendees();

  /**
   * Server update time of the row, in milliseconds.
   */
  long getUpdatedAt();
}
