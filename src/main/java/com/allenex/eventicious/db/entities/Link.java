package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * A link of an event.
 */
@io.requery.Entity
public interface Link {

  @Key
  long getId();
}
