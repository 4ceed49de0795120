/*
 * Lets requery keep a Color in a text column by writing its toString form and reading it back
 * through Color.parse, passing null through unchanged in both directions.
 */
package com.allenex.eventicious.db.converter;

import com.allenex.eventicious.Color;

import io.requery.Converter;

public final class ColorConverter implements Converter<Color, String> {
  @Override
  public Class<Color> getMappedType() {
    return Color.class;
  }

  @Override
  public Class<String> getPersistedType() {
    return String.class;
  }

  @Override
  public String convertToPersisted(Color value) {
    return value == null
      ? null
      : value.toString();
  }

  @Override
  public Color convertToMapped(Class<? extends Color> type, String value) {
    return value == null
      ? null
      : Color.parse(value);
  }

  @Override
  public Integer getPersistedSize() {
    return null;
  }
}
