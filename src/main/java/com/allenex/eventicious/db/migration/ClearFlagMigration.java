/*
 * Upgrading from a version below 6 sets the flagged column to 0 on every attendee row; downgrades
 * go to Migrations.downgrade.
 */
package com.allenex.eventicious.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.AttendeeEntity;

final class ClearFlagMigration implements Migration {
  @Override
  public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    if (oldVersion < 6) {
      // Table and column names are read from generated entity metadata.
      database.execSQL("UPDATE " + AttendeeEntity.$TYPE.getName()
        + " SET " + AttendeeEntity.FLAGGED.getName() + " = 0");
    }
  }

  @Override
  public void downgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Migrations.downgrade(this, database, oldVersion, newVersion);
  }
}
