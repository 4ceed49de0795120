/*
 * Screen key for one chat, identified by event and attendee. It is parcelled as two longs and the
 * name, and its view is built by ContactView.createChat from those three values.
 */
package com.allenex.eventicious.ui.chat.independent;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.contact.ContactScreenKey;
import com.allenex.eventicious.ui.contact.ContactView;

/**
 * The chat with one attendee on its own, without the contact screen's information tab; opened
 * from a chat notification of an event other than the current one.
 */
@Screen
public final class IndependentChatKey implements Parcelable, ScreenKey, ContactScreenKey {

	public static final Parcelable.Creator<IndependentChatKey> CREATOR = new Creator<IndependentChatKey>() {
		@Override
		public IndependentChatKey createFromParcel(Parcel in) {
			// Reads in the order writeToParcel writes: event id, attendee id, then name.
			return new IndependentChatKey(in.readLong(), in.readLong(), in.readString());
		}

		@Override
		public IndependentChatKey[] newArray(int size) {
			return new IndependentChatKey[size];
		}
	};

	private final long eventId;
	private final long attendeeId;
	private final String name;

	public IndependentChatKey(long eventId, long attendeeId, String name) {
		this.eventId = eventId;
		this.attendeeId = attendeeId;
		this.name = name;
	}

	@Override
	public long getAttendeeId() {
		return attendeeId;
	}

	@Override
	public View createView(Context context) {
		return ContactView.createChat(context, eventId, attendeeId, name);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final IndependentChatKey that = (IndependentChatKey) o;
		// The name is left out of equality, so two keys for the same event and attendee but with
		// different display names count as the same screen.
		return eventId == that.eventId && attendeeId == that.attendeeId;
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only the two ids; for event 2 and attendee 5 it gives 31 * 2 +
		// 5 = 67.
		return 31 * Long.hashCode(eventId) + Long.hashCode(attendeeId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(eventId);
		dest.writeLong(attendeeId);
		dest.writeString(name);
	}
}
