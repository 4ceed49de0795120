package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.Color;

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
        if (visibilityFlag.value.equalsIgnoreCase(value)) {
          return visibilityFlag;
        }
      }

      return HIDDEN;
    }
  }

  String getTitle();

  Color getColor();

  VisibilityFlag getVisibilityFlag();
}
