package com.allenex.eventicious.ui.chat.messages;

import android.support.v7.widget.RecyclerView;

import com.cuttingedge.adapter2recycler.Adapter.ModularAdapter;
import com.cuttingedge.adapter2recycler.Adapter.ModularAdapterBuilder;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import java.util.ArrayList;

/**
 * Rows of the chat: incoming and outgoing messages, date and unread separators and the invitation
 * status row. It sets itself on the RecyclerView it is made for.
 */
final class ChatMessagesAdapter extends ModularAdapter<RecyclerView.ViewHolder, RecyclerItem> {
	private final ChatMessageRenderer.OutgoingChatMessageRenderer outgoingRenderer =
			new ChatMessageRenderer.OutgoingChatMessageRenderer();

	ChatMessagesAdapter(RecyclerView recyclerView) {
		super(new ModularAdapterBuilder<>(recyclerView, new ArrayList<>()));

		new ChatMessageRenderer.IncomingChatMessageRenderer().attachTo(this);
		outgoingRenderer.attachTo(this);
		new DateSeparatorDelegate().attachTo(this);
		new UnreadSeparatorRenderer().attachTo(this);
		new InvitationStatusRenderer.WaitingInvitationRenderer().attachTo(this);
		new InvitationStatusRenderer.DeclinedInvitationRenderer().attachTo(this);
	}

	/**
	 * The listener of the retry and delete actions on outgoing messages that failed to send.
	 */
	void setOnResendMessageListener(ChatMessageRenderer.ChatMessageActionListener listener) {
		outgoingRenderer.setActionListener(listener);
	}
}
