package com.allenex.eventicious.ui.chat.messages;

import com.allenex.eventicious.db.entities.ChatMessage;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;
import com.minyushov.android.adapter2recyclerx.RecyclerItem.DefaultImpls;

import java.util.Date;
import java.util.Objects;

/**
 * Base for chat rows. It compares items in two ways: by identity (either id) and by content (date,
 * text, status).
 */
abstract class ChatMessageItem implements RecyclerItem {

    private final String messageId;
    private final String clientId;
    private final Date date;
    private final String text;
    private final ChatMessage.Status status;

    private ChatMessageItem(String messageId, String clientId,
                            Date date, String text, ChatMessage.Status status) {

        this.messageId = messageId;
        this.clientId = clientId;
        this.date = date;
        this.text = text;
        this.status = status;
    }

    /**
     * The three overrides cast their argument, so the other item must also be a ChatMessageItem.
     */
    @Override
    public Object getChangePayload(RecyclerItem other) {
        return changedFields((ChatMessageItem) other);
    }

    @Override
    public boolean areContentsTheSame(RecyclerItem other) {
        return hasSameContent((ChatMessageItem) other);
    }

    @Override
    public boolean areItemsTheSame(RecyclerItem other) {
        return isSameItem((ChatMessageItem) other);
    }

    /**
     * Items match when either id matches. An item whose messageId changed is still matched through
     * its clientId.
     */
    public boolean isSameItem(ChatMessageItem other) {
        return Objects.equals(messageId, other.messageId)
                || Objects.equals(clientId, other.clientId);
    }

    /**
     * Ids are left out here. Two matching items are "same content" when only date, text and status
     * agree.
     */
    public boolean hasSameContent(ChatMessageItem other) {
        return Objects.equals(date, other.date)
                && Objects.equals(text, other.text)
                && Objects.equals(status, other.status);
    }

    /**
     * This is the payload read by ChatMessageRenderer: 1 means date, 2 text, 4 status. For
     * example, a changed text and status give 2 | 4 = 6, and no change gives 0.
     */
    public Object changedFields(ChatMessageItem other) {
        return (Objects.equals(date, other.date) ? 0 : 1)
                | (Objects.equals(text, other.text) ? 0 : 2)
                | (Objects.equals(status, other.status) ? 0 : 4);
    }

    public String getMessageId() {
        return messageId;
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public ChatMessage.Status getStatus() {
        return status;
    }

    /**
     * Unlike isSameItem, this requires every field to be equal, both ids included.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ChatMessageItem other = (ChatMessageItem) o;

        return Objects.equals(messageId, other.messageId)
                && Objects.equals(clientId, other.clientId)
                && Objects.equals(date, other.date)
                && Objects.equals(text, other.text)
                && Objects.equals(status, other.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(messageId, clientId, date, text, status);
    }

    @Override
    public boolean hasDivider() {
        return DefaultImpls.hasDivider(this);
    }

    static final class OutgoingChatMessageItem extends ChatMessageItem {

        OutgoingChatMessageItem(String messageId, String clientId,
                                Date date, String text, ChatMessage.Status status) {

            super(messageId, clientId, date, text, status);
        }
    }

    static final class IncomingChatMessageItem extends ChatMessageItem {

        /**
         * Incoming messages always carry SYNCED, so they render with the date and never with
         * progress or error.
         */
        IncomingChatMessageItem(String messageId, String clientId, Date date, String text) {
            super(messageId, clientId, date, text, ChatMessage.Status.SYNCED);
        }
    }
}
