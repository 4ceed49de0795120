/*
 * Upgrading from a version below 4 drops the four chat tables: the room-user relation, messages,
 * users and rooms; downgrades go to Migrations.downgrade.
 */
package com.allenex.eventicious.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.ChatRoomUserRelation;
import com.allenex.eventicious.db.entities.ChatMessageEntity;
import com.allenex.eventicious.db.entities.ChatUserEntity;
import com.allenex.eventicious.db.entities.ChatRoomEntity;

final class DropTablesMigration implements Migration {

  @Override
  public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    if (oldVersion < 4) {
      // Each drop uses IF EXISTS, so a database where some of these tables were never created
      // still upgrades without an error; newVersion plays no part in the check.
      database.execSQL("DROP TABLE IF EXISTS " + ChatRoomUserRelation.$TYPE.getName());
      database.execSQL("DROP TABLE IF EXISTS " + ChatMessageEntity.$TYPE.getName());
      database.execSQL("DROP TABLE IF EXISTS " + ChatUserEntity.$TYPE.getName());
      database.execSQL("DROP TABLE IF EXISTS " + ChatRoomEntity.$TYPE.getName());
    }
  }

  @Override
  public void downgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Migrations.downgrade(this, database, oldVersion, newVersion);
  }
}
