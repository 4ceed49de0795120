package com.allenex.eventicious.db.entities;

import io.requery.Key;
import io.requery.Table;

/**
 * The locale an event's content is shown in; one row per event.
 */
@io.requery.Entity(name = "CurrentLocaleRecord")
@Table(name = "CurrentLocale")
public interface CurrentLocaleEntity {

  @Key
  long getEventId();

  String getLocale();
}
