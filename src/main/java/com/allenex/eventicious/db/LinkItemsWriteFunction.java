package com.allenex.eventicious.db;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collection;

/**
 * Writes the link items it receives; the value must be a Collection of LinkItemEntity.
 */
final class LinkItemsWriteFunction implements Function {
	private final ReactiveEntityStore store;

	private LinkItemsWriteFunction(final ReactiveEntityStore store) {
		this.store = store;
	}

	static Function create(final ReactiveEntityStore store) {
		return new LinkItemsWriteFunction(store);
	}

	@Override
	public Object apply(final Object value) {
		return store.upsert((Collection) value);
	}
}
