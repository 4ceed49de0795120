package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converter.UtcDateConverter;

import io.requery.Convert;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * When an event's content in one locale was last updated on the server. Dates are kept in whole
 * seconds, as UpdateChecker compares them.
 */
@io.requery.Entity(name = "EventRecord")
@Table(name = "EventRecord")
public interface EventEntity2 {

  /**
   * Stands in for a missing record. Its update date is null, so any loaded content counts as
   * newer.
   */
  EventEntity2 MAPPER = new EventRecord();

  @Key
  @Generated
  long getId();

  long getEventId();

  String getLocale();

  String getUuid();

  @Convert(UtcDateConverter.class)
  Date getUpdatedAt();
}
