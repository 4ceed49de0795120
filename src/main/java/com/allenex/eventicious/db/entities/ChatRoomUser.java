package com.allenex.eventicious.db.entities;

import io.requery.Key;
import io.requery.Table;

/**
 * Membership of a chat user in a room. ChatRoomRepository joins this table with raw SQL, so the
 * table and column names must stay as they are.
 */
@io.requery.Entity(name = "ChatRoomUserRelation")
@Table(name = "ChatRoomToUserRelation")
public interface ChatRoomUser {

  @Key
  String getRoomId();

  /**
   * Id of the chat user.
   */
  @Key
  long getAttendeeId();
}
