package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * A stored rating row. Nothing in the app reads its columns yet, so it holds only its key.
 */
@io.requery.Entity
public interface Rating {

  @Key
  long getId();
}
