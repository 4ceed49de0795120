package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converter.PreciseDateConverter;

import io.requery.Convert;
import io.requery.Generated;
import io.requery.Key;

import java.util.Date;

/**
 * One visit of an event, with the date it was recorded.
 */
@io.requery.Entity
public interface Record {

  @Key
  @Generated
  long getId();

  long getEventId();

  @Convert(PreciseDateConverter.class)
  Date getDate();
}
