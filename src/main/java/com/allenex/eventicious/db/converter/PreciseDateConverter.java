/*
 * Converts dates to and from text with millisecond precision and a numeric zone offset, formatting
 * in GMT so the written offset is +0000; null passes through in both directions.
 */
package com.allenex.eventicious.db.converter;

import io.requery.Converter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class PreciseDateConverter implements Converter<Date, String> {

  // SimpleDateFormat is not thread-safe, so each thread gets its own instance.
  private static final ThreadLocal<DateFormat> formatter = new ThreadLocal<DateFormat>() {
    @Override
    protected DateFormat initialValue() {
      return createFormatter();
    }

    protected DateFormat createFormatter() {
      // The Z pattern letter writes an offset such as +0000, and on parsing it honours whatever
      // offset the text carries.
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
      dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
      return dateFormat;
    }
  };

  @Override
  public Class<Date> getMappedType() {
    return Date.class;
  }

  @Override
  public Class<String> getPersistedType() {
    return String.class;
  }

  @Override
  public String convertToPersisted(Date date) {
    return date != null
      ? formatter.get().format(date)
      : null;
  }

  @Override
  public Date convertToMapped(Class<? extends Date> type, String string) {
    try {
      return string != null
        ? formatter.get().parse(string)
        : null;
    } catch (ParseException e) {
      // Text that does not match the pattern surfaces as an unchecked
      // UnsupportedOperationException wrapping the ParseException.
      throw new UnsupportedOperationException(e);
    }
  }

  @Override
  public Integer getPersistedSize() {
    return null;
  }
}
