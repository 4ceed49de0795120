package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatMessageEntity;
import com.allenex.eventicious.services.notifications.NotificationChatMessage;

import rocketchat.data.Message;

/**
 * Stores messages of the chat server as synced messages. The sender's user name is the
 * attendee's id.
 */
public final class ChatMessageMapper {

    private ChatMessageMapper() {
    }

    static ChatMessageEntity toEntity(Message message) {
        ChatMessageEntity entity = new ChatMessageEntity();
        entity.setId(message.getId());
        entity.setLocalId(message.getId());
        entity.setType(ChatMessage.MessageType.UNSPECIFIED);
        entity.setText(message.getText());
        entity.setDate(message.getDate());
        entity.setCreatedDate(message.getDate());
        entity.setStatus(ChatMessage.Status.SYNCED);
        entity.setRoomId(message.getRoomId());
        entity.setUserId(Long.parseLong(message.getUsername()));
        return entity;
    }

    /**
     * The message a chat push carries.
     */
    public static ChatMessageEntity toEntity(NotificationChatMessage notification) {
        return toEntity(notification.getMessage());
    }
}
