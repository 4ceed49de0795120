package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * A stored news row. Nothing in the app reads its columns yet, so it holds only its key.
 */
@io.requery.Entity
public interface News {

  @Key
  long getId();
}
