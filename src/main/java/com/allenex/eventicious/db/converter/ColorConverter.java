package com.allenex.eventicious.db.converter;

import com.allenex.eventicious.Color;

import io.requery.b_2;

public final class ColorConverter implements b_2<Color, String> {
  @Override
  public Class<Color> a() {
    return Color.class;
  }

  @Override
  public Class<String> b() {
    return String.class;
  }

  /**
   * The stored text comes from toString and is read back by Color.parse, so the two formats must
   * stay in step.
   */
  @Override
  public String a(Color value) {
    return value == null
      ? null
      : value.toString();
  }

  @Override
  public Color a(Class<? extends Color> type, String value) {
    // Null passes through as null in both directions.
    return value == null
      ? null
      : Color.parse(value);
  }

  @Override
  public Integer c() {
    return null;
  }
}
