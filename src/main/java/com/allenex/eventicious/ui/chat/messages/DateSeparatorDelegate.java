/*
 * Adapter module for date separator rows: it creates a DateSeparatorView wrapped in a ViewHolder
 * and binds an item's date into it.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.ui.common.ViewHolder;

final class DateSeparatorDelegate extends com.cuttingedge.adapter2recycler.Modules.ItemModule {
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		return createViewHolder(parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, RecyclerItem item) {
		// Both casts are unchecked, so this module must only receive DateSeparatorItem items and
		// its own holders.
		bindViewHolder((ViewHolder<DateSeparatorView>) holder, (DateSeparatorItem) item);
	}

	public ViewHolder<DateSeparatorView> createViewHolder(ViewGroup parent) {
		return new ViewHolder<>(new DateSeparatorView(parent.getContext()));
	}

	public void bindViewHolder(ViewHolder<DateSeparatorView> holder, DateSeparatorItem item) {
		holder.getView().setDate(item.getDate());
	}
}
