package com.allenex.eventicious.db.entities;

import io.requery.Generated;
import io.requery.Key;

/**
 * A favorite session or attendee of one device. A row with a remote id is synced; deleted marks a
 * synced row whose removal is not yet sent.
 */
@io.requery.Entity
public interface Favorite {

  enum EntityType {
    ATTENDEE,
    SESSION
  }

  @Key
  @Generated
  long getId();

  long getEventId();

  long getEntityId();

  EntityType getEntityType();

  String getDeviceId();

  String getRemoteId();

  boolean isDeleted();
}
