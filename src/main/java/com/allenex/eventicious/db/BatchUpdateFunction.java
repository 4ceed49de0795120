package com.allenex.eventicious.db;

import io.reactivex.b.h;
import io.requery.b.b;

import java.util.List;

/**
 * Passes the incoming value to the store; it must be a List, or the cast throws
 * ClassCastException.
 */
final class BatchUpdateFunction implements h {
	private final b store;

	private BatchUpdateFunction(final b store) {
		this.store = store;
	}

	static h create(final b store) {
		return new BatchUpdateFunction(store);
	}

	@Override
	public Object a(final Object value) {
		return store.b((List) value);
	}
}
