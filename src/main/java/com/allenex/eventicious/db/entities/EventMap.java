package com.allenex.eventicious.db.entities;

import io.requery.Key;
import io.requery.Table;

/**
 * Where an event is on the world map, one row per event whatever the locale.
 */
@io.requery.Entity(name = "EventMapRecord")
@Table(name = "EventMap")
public interface EventMap {

  @Key
  long getEventId();

  double getLatitude();

  double getLongitude();

  float getZoom();

  /**
   * "roadmap" or "satellite"; the server gives none yet, so the normal map shows. Not a column:
   * requery leaves default methods out.
   */
  default String getMapType() {
    return null;
  }
}
