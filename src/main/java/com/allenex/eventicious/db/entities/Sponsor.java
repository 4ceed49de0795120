package com.allenex.eventicious.db.entities;

import io.requery.Key;

/**
 * A stored sponsor row. Nothing in the app reads its columns yet, so it holds only its key.
 */
@io.requery.Entity
public interface Sponsor {

  @Key
  long getId();
}
