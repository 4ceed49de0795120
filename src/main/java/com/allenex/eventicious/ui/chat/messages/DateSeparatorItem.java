package com.allenex.eventicious.ui.chat.messages;

import com.minyushov.android.adapter2recyclerx.d;
import com.minyushov.android.adapter2recyclerx.e;

import java.util.Date;
import java.util.Objects;

/**
 * One date heading in the message list. equals and hashCode both depend only on the date.
 */
final class DateSeparatorItem implements d {
	private final Date date;

	DateSeparatorItem(Date date) {
		this.date = date;
	}

	@Override
	public boolean b(d another) {
		return isItemSame((DateSeparatorItem) another);
	}

	/**
	 * Every pair of separators counts as the same item, whatever their dates.
	 */
	public boolean isItemSame(DateSeparatorItem another) {
		return true;
	}

	@Override
	public boolean c(d another) {
		return isSameDate((DateSeparatorItem) another);
	}

	public boolean isSameDate(DateSeparatorItem another) {
		// Objects.equals treats two null dates as equal.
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
		return isSameDate(that);
	}

	@Override
	public int hashCode() {
		return Objects.hash(date);
	}

	@Override
	public Object a(d other) {
		return e.a(this, other);
	}

	@Override
	public boolean a() {
		return e.a(this);
	}
}
