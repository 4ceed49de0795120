/*
 * Holds every schema migration in a fixed list and runs each one, in list order, with the same old
 * and new version; each migration decides from the versions whether it has work to do.
 */
package com.allenex.eventicious.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class MigrationRunner {
  private final List<Migration> migrations = new ArrayList<>();

  // Migrations run in the order they are added here.
  public MigrationRunner(Context context) {
    migrations.add(new InitialMigration());
    migrations.add(new EarlyMigration());
    migrations.add(new DropTablesMigration());
    migrations.add(new IntermediateMigration());
    migrations.add(new TransitionMigration());
    migrations.add(new ClearFlagMigration());
    migrations.add(new DropTableMigration());
    migrations.add(new DropTwoTablesMigration());
  }

  public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion){
    // For oldVersion 5, DropTablesMigration (below 4) does nothing, while ClearFlagMigration,
    // DropTableMigration and DropTwoTablesMigration all act, in that order.
    for (Migration migration : migrations) {
      migration.upgrade(database, oldVersion, newVersion);
    }
  }

  public void downgrade(SQLiteDatabase database, int oldVersion, int newVersion){
    // Downgrades visit the migrations in the same first-to-last order as upgrades.
    for (Migration migration : migrations) {
      migration.downgrade(database, oldVersion, newVersion);
    }
  }
}
