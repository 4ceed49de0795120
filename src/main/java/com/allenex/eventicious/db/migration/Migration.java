package com.allenex.eventicious.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * One custom migration step. Both methods get the same old and new versions, and each step checks
 * them itself to decide whether it applies.
 */
interface Migration {
  /**
   * Runs before the base helper updates the schema, so it sees the old tables.
   */
  void upgrade(SQLiteDatabase database, int oldVersion, int newVersion);

  /**
   * Runs after the base helper has updated the schema.
   */
  void downgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}
