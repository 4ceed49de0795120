/*
 * Upgrading from a version below 9 drops the location and map tables; coming from below 6,
 * DropTableMigration has already dropped the map table, which IF EXISTS tolerates.
 */
package com.allenex.eventicious.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.db.entities.MapEntity;

final class DropTwoTablesMigration implements Migration {
  @Override
  public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    if (oldVersion < 9) {
      database.execSQL("DROP TABLE IF EXISTS " + LocationEntity.$TYPE.getName());
      database.execSQL("DROP TABLE IF EXISTS " + MapEntity.$TYPE.getName());
    }
  }

  @Override
  public void downgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Migrations.downgrade(this, database, oldVersion, newVersion);
  }
}
