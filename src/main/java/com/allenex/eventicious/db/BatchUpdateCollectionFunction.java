package com.allenex.eventicious.db;

import io.reactivex.b.h;
import io.requery.b.b;

import java.util.Collection;

/**
 * Accepts any Collection, while BatchUpdateFunction needs a List. A value that is not a collection
 * throws ClassCastException.
 */
final class BatchUpdateCollectionFunction implements h {
	private final b store;

	private BatchUpdateCollectionFunction(final b store) {
		this.store = store;
	}

	static h create(final b store) {
		return new BatchUpdateCollectionFunction(store);
	}

	@Override
	public Object a(final Object value) {
		return store.b((Collection) value);
	}
}
