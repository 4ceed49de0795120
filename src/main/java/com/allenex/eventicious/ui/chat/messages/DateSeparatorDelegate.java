package com.allenex.eventicious.ui.chat.messages;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.a_2;
import com.allenex.eventicious.ui.common.ViewHolder;

final class DateSeparatorDelegate extends com.cuttingedge.adapter2recycler.b.a {
	@Override
	public RecyclerView.ViewHolder a(ViewGroup parent) {
		return createViewHolder(parent);
	}

	@Override
	public void a(RecyclerView.ViewHolder holder, a_2 item) {
		// Assumes only DateSeparatorItem reaches this delegate. Any other item type throws
		// ClassCastException.
		bindViewHolder((ViewHolder<DateSeparatorView>) holder, (DateSeparatorItem) item);
	}

	public ViewHolder<DateSeparatorView> createViewHolder(ViewGroup parent) {
		// Each holder gets its own view, so formats are built once per holder.
		return new ViewHolder<>(new DateSeparatorView(parent.getContext()));
	}

	public void bindViewHolder(ViewHolder<DateSeparatorView> holder, DateSeparatorItem item) {
		holder.getView().setDate(item.getDate());
	}
}
