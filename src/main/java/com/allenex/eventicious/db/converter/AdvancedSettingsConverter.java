/*
 * Stores a session's set of advanced settings in one numeric column as a bit mask and rebuilds the
 * set when reading it back; null maps to null in both directions.
 */
package com.allenex.eventicious.db.converter;

import com.allenex.eventicious.db.entities.Session;

import io.requery.Converter;

import java.util.EnumSet;

public final class AdvancedSettingsConverter implements Converter<EnumSet<Session.AdvancedSetting>, Long> {

  @Override
  public Class<EnumSet<Session.AdvancedSetting>> getMappedType() {
    // Returns the runtime class of an empty EnumSet, which is a concrete implementation subclass
    // rather than EnumSet itself.
    return (Class<EnumSet<Session.AdvancedSetting>>) EnumSet.noneOf(Session.AdvancedSetting.class).getClass();
  }

  @Override
  public Class<Long> getPersistedType() {
    return Long.class;
  }

  // Each setting is stored as one bit of the value, indexed by its ordinal.
  @Override
  public Long convertToPersisted(EnumSet<Session.AdvancedSetting> advancedSettings) {
    if (advancedSettings != null) {
      long value = 0;

      for (Session.AdvancedSetting setting : advancedSettings) {
        // For a set holding the constants with ordinals 0 and 2 the mask becomes 1 | 4 = 5;
        // because bits follow declaration order, reordering the enum changes what stored values
        // mean.
        value |= 1L << setting.ordinal();
      }

      return value;
    }

    return null;
  }

  @Override
  public EnumSet<Session.AdvancedSetting> convertToMapped(Class<? extends EnumSet<Session.AdvancedSetting>> type, Long value) {
    if (value != null) {
      EnumSet<Session.AdvancedSetting> settings = EnumSet.noneOf(Session.AdvancedSetting.class);

      for (Session.AdvancedSetting setting : EnumSet.allOf(Session.AdvancedSetting.class)) {
        long flag = 1L << setting.ordinal();

        if ((value & flag) == flag) {
          settings.add(setting);
        }
      }

      return settings;
    }

    return null;
  }

  @Override
  public Integer getPersistedSize() {
    return null;
  }
}
