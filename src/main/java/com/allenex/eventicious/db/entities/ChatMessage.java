package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converter.PreciseDateConverter;

import io.requery.Convert;
import io.requery.Key;

import java.util.Date;

/**
 * A chat message. Dates keep milliseconds, since a new message is dated one millisecond after the
 * latest one in its room.
 */
@io.requery.Entity
public interface ChatMessage {

  enum MessageType {
    UNSPECIFIED
  }

  /**
   * Delivery state of the message.
   */
  enum Status {
    PENDING,
    SYNCED,
    ERROR
  }

  @Key
  String getId();

  /**
   * Id the message had when it was created on this device.
   */
  String getLocalId();

  MessageType getType();

  String getText();

  @Convert(PreciseDateConverter.class)
  Date getDate();

  @Convert(PreciseDateConverter.class)
  Date getCreatedDate();

  Status getStatus();

  String getRoomId();

  /**
   * Id of the chat user who sent the message.
   */
  long getUserId();
}
