package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converter.PreciseDateConverter;

import io.requery.Convert;
import io.requery.Key;

import java.util.Date;

/**
 * A chat room. ChatRoomRepository also reads this table with raw SQL, so the table and column
 * names must stay as they are.
 */
@io.requery.Entity
public interface ChatRoom {

  enum ChatType {
    DIRECT
  }

  /**
   * Whether the room is known to the server.
   */
  enum Status {
    PENDING,
    SYNCED
  }

  enum InvitationStatus {
    WAITING,
    PENDING,
    BLOCKED,
    DECLINED
  }

  @Key
  String getId();

  String getName();

  int getUnread();

  @Convert(PreciseDateConverter.class)
  Date getLastSeenDate();

  ChatType getType();

  @Convert(PreciseDateConverter.class)
  Date getUpdatedDate();

  Status getStatus();

  InvitationStatus getInvitationStatus();
}
