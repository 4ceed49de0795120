package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * A stored note row. Nothing in the app reads its columns yet, so it holds only its key.
 */
@io.requery.Entity
public interface Note {

  @Key
  long getId();
}
