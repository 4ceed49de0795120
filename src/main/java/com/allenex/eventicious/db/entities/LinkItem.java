package com.allenex.eventicious.db.entities;

import io.requery.Generated;
import io.requery.Key;

/**
 * An item of an event's links, stored per locale.
 */
@io.requery.Entity
public interface LinkItem {

  @Key
  @Generated
  long getId();

  long getEventId();

  String getLocale();
}
