/*
 * Declares a requery entity for a track of an event: id is the key, the color goes through
 * ColorConverter into a text column, and the visibility flag is an enum whose string codes map
 * back to constants via fromValue.
 */
package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.db.converter.ColorConverter;

import io.requery.Convert;
import io.requery.Key;

@io.requery.Entity
public interface Track extends Entity {

  public enum VisibilityFlag {
    HIDDEN("VisibilityFlagHidden"),
    SHOW_DESCRIPTION("VisibilityFlagShowDescription"),
    SHOW_EVENTS("VisibilityFlagShowEvents");

    private final String value;

    VisibilityFlag(String value) {
      this.value = value;
    }

    // Unknown values fall back to HIDDEN.
    public static VisibilityFlag fromValue(String value) {
      for (VisibilityFlag visibilityFlag : VisibilityFlag.values()) {
        // Matching ignores case, and a null value matches nothing, so null also yields HIDDEN.
        if (visibilityFlag.value.equalsIgnoreCase(value)) {
          return visibilityFlag;
        }
      }

      return HIDDEN;
    }
  }

  @Key
  long getId();

  long getEventId();

  String getLocale();

  String getTitle();

  @Convert(ColorConverter.class)
  Color getColor();

  VisibilityFlag getVisibilityFlag();
}
