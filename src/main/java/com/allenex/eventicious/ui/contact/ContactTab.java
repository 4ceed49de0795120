/*
 * Holds what one tab needs to build its content: the tab type plus the event and attendee ids.
 * getTitle and createView both choose by type, and every type other than CHAT gets the information
 * view.
 */
package com.allenex.eventicious.ui.contact;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.ui.chat.messages.ChatMessagesFactory;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * A tab of the contact screen: the attendee's information or the chat with them.
 */
public final class ContactTab {

	public enum Type {
		INFO,
		CHAT
	}

	private final Type type;
	private final long eventId;
	private final long attendeeId;

	ContactTab(Type type, long eventId, long attendeeId) {
		this.type = type;
		this.eventId = eventId;
		this.attendeeId = attendeeId;
	}

	Type getType() {
		return type;
	}

	int getTitle() {
		return type == Type.CHAT ? R.string.contact_tab_chat : R.string.contact_tab_info;
	}

	View createView(Context context) {
		if (type == Type.CHAT) {
			return new ChatMessagesFactory(eventId, attendeeId).createView(context);
		}

		final ContactInfoView view = new ContactInfoView(context);
		// The ids are set before the view is attached, because it reads them on attach to query
		// the attendee.
		view.setAttendee(eventId, attendeeId);
		return view;
	}
}
