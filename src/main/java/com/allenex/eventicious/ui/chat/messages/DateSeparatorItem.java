/*
 * List item for a date separator row, which the diff matches to other rows by date.
 */
package com.allenex.eventicious.ui.chat.messages;

import com.minyushov.android.adapter2recyclerx.RecyclerItem;
import com.minyushov.android.adapter2recyclerx.RecyclerItem.DefaultImpls;

import java.util.Date;
import java.util.Objects;

final class DateSeparatorItem implements RecyclerItem {
	private final Date date;

	DateSeparatorItem(Date date) {
		this.date = date;
	}

	@Override
	public boolean areContentsTheSame(RecyclerItem another) {
		// Always true once areItemsTheSame matched, so a separator with the same date is never
		// rebound.
		return isItemSame((DateSeparatorItem) another);
	}

	public boolean isItemSame(DateSeparatorItem another) {
		return true;
	}

	@Override
	public boolean areItemsTheSame(RecyclerItem another) {
		// Two separators are the same row exactly when their dates are equal; two null dates also
		// match through Objects.equals.
		return isSameDate((DateSeparatorItem) another);
	}

	public boolean isSameDate(DateSeparatorItem another) {
		return Objects.equals(date, another.date);
	}

	public Date getDate() {
		return date;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		DateSeparatorItem that = (DateSeparatorItem) o;
		// equals and hashCode both use only the date, keeping them consistent.
		return isSameDate(that);
	}

	@Override
	public int hashCode() {
		return Objects.hash(date);
	}

	@Override
	public Object getChangePayload(RecyclerItem other) {
		return DefaultImpls.getChangePayload(this, other);
	}

	@Override
	public boolean hasDivider() {
		return DefaultImpls.hasDivider(this);
	}
}
