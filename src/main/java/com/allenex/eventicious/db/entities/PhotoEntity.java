package com.allenex.eventicious.db.entities;

import io.requery.Key;
import io.requery.Table;

/**
 * A photo of an event, stored per locale.
 */
@io.requery.Entity(name = "PhotoRecord")
@Table(name = "Photo")
public interface PhotoEntity {

  @Key
  long getId();

  long getEventId();

  String getLocale();

  String getUrl();
}
