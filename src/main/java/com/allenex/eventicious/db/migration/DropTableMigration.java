/*
 * Upgrading from a version below 6 drops the map entity's table, with IF EXISTS keeping the
 * statement harmless when the table is already gone; downgrades go to Migrations.downgrade.
 */
package com.allenex.eventicious.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.MapEntity;

final class DropTableMigration implements Migration {
  @Override
  public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    if (oldVersion < 6) {
      database.execSQL("DROP TABLE IF EXISTS " + MapEntity.$TYPE.getName());
    }
  }

  @Override
  public void downgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Migrations.downgrade(this, database, oldVersion, newVersion);
  }
}
