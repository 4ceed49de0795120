package com.allenex.eventicious.db.entities;

import io.requery.Generated;
import io.requery.Key;

/**
 * An event contact, stored per locale; its photo is a PhotoEntity of the same event and locale.
 */
@io.requery.Entity
public interface ContactItem {

  @Key
  @Generated
  long getId();

  long getEventId();

  String getLocale();

  String getKey();

  String getTitle();

  long getPhotoId();
}
