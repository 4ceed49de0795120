package com.allenex.eventicious.db;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collection;

/**
 * Writes the contacts it receives; the value must be a Collection of ContactItemEntity.
 */
final class ContactsWriteFunction implements Function {
	private final ReactiveEntityStore store;

	private ContactsWriteFunction(final ReactiveEntityStore store) {
		this.store = store;
	}

	static Function create(final ReactiveEntityStore store) {
		return new ContactsWriteFunction(store);
	}

	@Override
	public Object apply(final Object value) {
		return store.upsert((Collection) value);
	}
}
