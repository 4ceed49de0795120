/*
 * Adapts the store's upsert of a list of entities into an RxJava function that a Single chain can
 * flatMap into.
 */
package com.allenex.eventicious.db;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.List;

final class BatchUpdateFunction implements Function {
	private final ReactiveEntityStore store;

	private BatchUpdateFunction(final ReactiveEntityStore store) {
		this.store = store;
	}

	/**
	 * The typed signature is only an unchecked conversion of the raw instance.
	 */
	static <E> Function<List<E>, Single<Iterable<E>>> create(final ReactiveEntityStore store) {
		return new BatchUpdateFunction(store);
	}

	@Override
	public Object apply(final Object value) {
		return store.upsert((List) value);
	}
}
