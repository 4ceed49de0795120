/*
 * Adapts the store's delete of one favorite entity into an RxJava function, which FavoriteStore
 * feeds to flatMapCompletable.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.FavoriteEntity;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

final class DeleteFunction2 implements Function {
	private final ReactiveEntityStore store;

	private DeleteFunction2(final ReactiveEntityStore store) {
		this.store = store;
	}

	static Function create(final ReactiveEntityStore store) {
		return new DeleteFunction2(store);
	}

	@Override
	public Object apply(final Object value) {
		// Anything other than a FavoriteEntity fails here with ClassCastException.
		return store.delete((FavoriteEntity) value);
	}
}
