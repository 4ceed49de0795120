package com.allenex.eventicious.ui.chat.messages;

import com.minyushov.android.adapter2recyclerx.RecyclerItem;

/**
 * The "new messages" line above the first unread message. It carries nothing, so all such items
 * are equal.
 */
final class UnreadSeparatorItem implements RecyclerItem<UnreadSeparatorItem> {

	@Override
	public boolean areItemsTheSame(UnreadSeparatorItem other) {
		return true;
	}

	@Override
	public boolean areContentsTheSame(UnreadSeparatorItem other) {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && getClass() == o.getClass();
	}

	@Override
	public int hashCode() {
		return UnreadSeparatorItem.class.hashCode();
	}
}
