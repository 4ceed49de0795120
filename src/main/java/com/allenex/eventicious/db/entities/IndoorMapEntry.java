package com.allenex.eventicious.db.entities;

import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

/**
 * A floor plan of an event, stored per locale. mapId is the server's id of the plan.
 */
@io.requery.Entity(name = "IndoorMapRecord")
@Table(name = "IndoorMap")
public interface IndoorMapEntry {

  @Key
  @Generated
  long getId();

  long getMapId();

  long getEventId();

  String getLocale();

  String getTitle();

  String getImageUrl();
}
