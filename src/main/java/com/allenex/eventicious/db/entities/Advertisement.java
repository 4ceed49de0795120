package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converter.LongListConverter;

import io.requery.Convert;
import io.requery.Key;

import java.util.List;

/**
 * A schedule advertisement, stored per event and locale. The row id is set by the mapper, while
 * advertisementId is the id the server gave the advertisement.
 */
@io.requery.Entity
public interface Advertisement {

  @Key
  long getId();

  long getAdvertisementId();

  long getEventId();

  String getLocale();

  int getPrimaryOrder();

  int getSecondaryOrder();

  /**
   * The image the schedule shows; either URL may be null.
   */
  String getImageUrl();

  String getIconUrl();

  /**
   * Ids of the attendee groups the advertisement is shown to; empty means every group.
   */
  @Convert(LongListConverter.class)
  List<Long> getComponentIds();
}
