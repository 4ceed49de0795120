/*
 * A navigation key that rebuilds the contact screen and writes itself into a Parcel, so the
 * history can be restored after the activity is recreated. createView hands the stored name and
 * starting tab to a new ContactView with an information tab and a chat tab. The parcel holds five
 * values in a fixed order, and CREATOR reads them back in that same order.
 */
package com.allenex.eventicious.ui.contact;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;

import java.util.Arrays;
import java.util.Objects;

/**
 * The contact screen of one attendee of an event, with the information and chat tabs. Keys of the
 * same attendee are equal whatever tab they open on.
 */
@Screen
public final class ContactKey implements Parcelable, ScreenKey, ContactScreenKey {

	/**
	 * Where the contact was opened from.
	 */
	public enum Source {
		ATTENDEE,
		SPEAKER
	}

	public static final Parcelable.Creator<ContactKey> CREATOR = new Creator<ContactKey>() {
		@Override
		public ContactKey createFromParcel(Parcel in) {
			// Reads in the same order that writeToParcel writes: two longs, then the name, then
			// the two enum names. valueOf turns the names back into constants, so a reordered
			// write or a renamed constant breaks the restoring of saved keys.
			return new ContactKey(in.readLong(), in.readLong(), in.readString(),
					Source.valueOf(in.readString()), ContactTab.Type.valueOf(in.readString()));
		}

		@Override
		public ContactKey[] newArray(int size) {
			return new ContactKey[size];
		}
	};

	private final long eventId;
	private final long attendeeId;
	private final String name;
	private final Source source;
	private final ContactTab.Type tab;

	/**
	 * Opens on the information tab.
	 */
	public ContactKey(long eventId, long attendeeId, String name, Source source) {
		this(eventId, attendeeId, name, source, ContactTab.Type.INFO);
	}

	public ContactKey(long eventId, long attendeeId, String name, Source source, ContactTab.Type tab) {
		this.eventId = eventId;
		this.attendeeId = attendeeId;
		this.name = name;
		this.source = source;
		this.tab = tab;
	}

	@Override
	public long getAttendeeId() {
		return attendeeId;
	}

	@Override
	public View createView(Context context) {
		final ContactView view = new ContactView(context);
		view.setTitle(name);
		// Both tabs are always built; the tab field only decides which one is selected first.
		view.setTabs(Arrays.asList(
				new ContactTab(ContactTab.Type.INFO, eventId, attendeeId),
				new ContactTab(ContactTab.Type.CHAT, eventId, attendeeId)), tab);
		return view;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final ContactKey that = (ContactKey) o;
		// The name, source and tab are left out here, so hashCode below must hash only these same
		// two ids to stay consistent with equals.
		return eventId == that.eventId && attendeeId == that.attendeeId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(eventId, attendeeId);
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
		// Enums are stored by name, so source and tab must not be null, or name() throws.
		dest.writeString(source.name());
		dest.writeString(tab.name());
	}
}
