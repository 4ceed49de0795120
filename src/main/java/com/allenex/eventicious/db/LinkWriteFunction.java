package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.LinkEntity;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

/**
 * Writes the link it receives; any value other than a LinkEntity throws ClassCastException.
 */
final class LinkWriteFunction implements Function {
	private final ReactiveEntityStore store;

	private LinkWriteFunction(final ReactiveEntityStore store) {
		this.store = store;
	}

	static Function create(final ReactiveEntityStore store) {
		return new LinkWriteFunction(store);
	}

	@Override
	public Object apply(final Object value) {
		return store.upsert((LinkEntity) value);
	}
}
