/*
 * Base for list items identified only by an integer type, with the two subclasses FirstItem and
 * SecondItem.
 */
package com.allenex.eventicious.ui.chat.messages;

import com.minyushov.android.adapter2recyclerx.RecyclerItem;
import com.minyushov.android.adapter2recyclerx.RecyclerItem.DefaultImpls;

import java.util.Objects;

abstract class ViewTypeItem<T extends ViewTypeItem<T>> implements RecyclerItem {
	private final int type;

	ViewTypeItem(int type) {
		this.type = type;
	}

	@Override
	public boolean areContentsTheSame(RecyclerItem another) {
		// Contents count as the same when the types match, e.g. type 1 against type 1, and differ
		// for 1 against 2.
		return isItemSame((T) another);
	}

	public boolean isItemSame(T another) {
		return this.type == another.getType();
	}

	@Override
	public boolean areItemsTheSame(RecyclerItem another) {
		// Always true after the unchecked cast, so the diff treats any two items of the compared
		// kind as the same row and leaves the decision to areContentsTheSame.
		return isContentSame((T) another);
	}

	public boolean isContentSame(T another) {
		return true;
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		// getClass equality means a FirstItem never equals a SecondItem, even with the same type
		// number.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ViewTypeItem<?> that = (ViewTypeItem<?>) o;
		return (this.type == that.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type);
	}

	@Override
	public Object getChangePayload(RecyclerItem other) {
		return DefaultImpls.getChangePayload(this, other);
	}

	@Override
	public boolean hasDivider() {
		return DefaultImpls.hasDivider(this);
	}

	static final class FirstItem extends ViewTypeItem<FirstItem> {
		FirstItem(int type) {
			super(type);
		}

		@Override
		public boolean areContentsTheSame(RecyclerItem another) {
			// These overrides repeat the base rules, with casts to this subclass.
			return super.isItemSame((FirstItem) another);
		}

		@Override
		public boolean areItemsTheSame(RecyclerItem another) {
			return super.isContentSame((FirstItem) another);
		}
	}

	static final class SecondItem extends ViewTypeItem<SecondItem> {
		SecondItem(int type) {
			super(type);
		}

		@Override
		public boolean areContentsTheSame(RecyclerItem another) {
			return super.isItemSame((SecondItem) another);
		}

		@Override
		public boolean areItemsTheSame(RecyclerItem another) {
			return super.isContentSame((SecondItem) another);
		}
	}
}
