/*
 * Connects the contacts list adapter to a ContactsModel, taking both the attendee rows and the
 * name-index letters from the model's queries.
 */
package com.allenex.eventicious.ui.contacts;

import com.allenex.eventicious.db.EventDatabase2;

import io.reactivex.Observable;

import java.util.Iterator;

public final class ContactsAdapter extends Adapter {

	private final ContactsContract.ContactsModel model;

	public ContactsAdapter(final ContactsContract.ContactsModel model) {
		this.model = model;
	}

	@Override
	public Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> query() {
		return model.queryContacts();
	}

	@Override
	public Observable<String> nameIndexes() {
		return model.queryNameIndexes();
	}
}
