/*
 * Adapts the entity store's upsert of a whole collection into an RxJava function, so a stream
 * carrying a collection can flatMap into the write.
 */
package com.allenex.eventicious.db;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collection;

final class BatchUpdateCollectionFunction implements Function {
	private final ReactiveEntityStore store;

	private BatchUpdateCollectionFunction(final ReactiveEntityStore store) {
		this.store = store;
	}

	static Function create(final ReactiveEntityStore store) {
		return new BatchUpdateCollectionFunction(store);
	}

	@Override
	public Object apply(final Object value) {
		// A value that is not a Collection fails here with ClassCastException.
		return store.upsert((Collection) value);
	}
}
