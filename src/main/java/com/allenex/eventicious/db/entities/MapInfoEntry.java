package com.allenex.eventicious.db.entities;

import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

/**
 * A place of an event's venue and how to find it, stored per locale. infoId is the server's id of
 * the entry.
 */
@io.requery.Entity(name = "MapInfoRecord")
@Table(name = "MapInfo")
public interface MapInfoEntry {

  @Key
  @Generated
  long getId();

  long getInfoId();

  long getEventId();

  String getLocale();

  String getTitle();

  String getDescription();
}
