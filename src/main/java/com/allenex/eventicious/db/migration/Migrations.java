package com.allenex.eventicious.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Steps shared by the migrations.
 */
final class Migrations {

  private Migrations() {
  }

  /**
   * The downgrade of a migration that has nothing to do once the base helper has updated the
   * schema: it does nothing.
   */
  static void downgrade(Migration migration, SQLiteDatabase database, int oldVersion, int newVersion) {
  }
}
