package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * A stored document row. Nothing in the app reads its columns yet, so it holds only its key.
 */
@io.requery.Entity
public interface Document {

  @Key
  long getId();
}
