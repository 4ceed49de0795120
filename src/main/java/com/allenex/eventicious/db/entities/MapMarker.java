/*
 * Maps an event's map marker row through requery; the key is not generated, so whoever saves a
 * marker must set its id, and the colour goes through ColorConverter.
 */
package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.db.converter.ColorConverter;

import io.requery.Convert;
import io.requery.Key;
import io.requery.Table;

/**
 * A marker of an event's global map, stored per locale.
 */
@io.requery.Entity(name = "MapEntity")
@Table(name = "Map")
public interface MapMarker {

  @Key
  long getId();

  long getEventId();

  String getLocale();

  String getTitle();

  String getDescription();

  double getLatitude();

  double getLongitude();

  String getIcon();

  @Convert(ColorConverter.class)
  Color getColor();
}
