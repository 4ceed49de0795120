package com.allenex.eventicious.db.entities;

import io.requery.Key;
import io.requery.Table;

/**
 * A locale an event's content is available in, with its language.
 */
@io.requery.Entity(name = "ContentLocaleRecord")
@Table(name = "ContentLocale")
public interface ContentLocaleEntity {

  @Key
  long getEventId();

  @Key
  String getLocale();

  String getLanguage();
}
