package com.allenex.eventicious.db.migration;

import android.database.sqlite.SQLiteDatabase;

final class InitialMigration implements Migration {
  @Override
  public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // No custom step: the base helper's schema update adds the missing tables and columns.
  }

  @Override
  public void downgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Migrations.downgrade(this, database, oldVersion, newVersion);
  }
}
