package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * A stored setting row. Nothing in the app reads its columns yet, so it holds only its key.
 */
@io.requery.Entity
public interface Setting {

  @Key
  long getId();
}
