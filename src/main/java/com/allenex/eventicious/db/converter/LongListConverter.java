/*
 * Persists a list of longs as one comma-separated string, so [1, 2, 3] becomes "1,2,3", and splits
 * that string back into a new ArrayList when reading.
 */
package com.allenex.eventicious.db.converter;

import io.requery.Converter;

import java.util.ArrayList;
import java.util.List;

public class LongListConverter implements Converter<List<Long>, String> {
  @Override
  public Class<List<Long>> getMappedType() {
    return (Class) List.class;
  }

  @Override
  public Class<String> getPersistedType() {
    return String.class;
  }

  @Override
  public String convertToPersisted(List<Long> longs) {
    if (longs == null) {
      // A null list is written as an empty string, which reads back as an empty list rather than
      // null.
      return "";
    }

    StringBuilder list = new StringBuilder();

    int counter = 0;
    for (Long value : longs) {
      if (counter > 0) {
        list.append(",");
      }

      list.append(value);

      counter++;
    }

    return list.toString();
  }

  @Override
  public List<Long> convertToMapped(Class<? extends List<Long>> aClass, String string) {
    List<Long> longs = new ArrayList<>();

    if (string != null) {
      String[] stringArray = string.split(",");

      for (String s : stringArray) {
        // Empty pieces are skipped, so "1,,2" yields [1, 2]; the remaining pieces are trimmed
        // before parsing.
        if (s.length() > 0) {
          long value = Long.parseLong(s.trim());
          longs.add(value);
        }
      }
    }

    return longs;
  }

  @Override
  public Integer getPersistedSize() {
    return null;
  }
}
