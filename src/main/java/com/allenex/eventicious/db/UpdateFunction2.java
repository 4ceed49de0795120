package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.FavoriteEntity;

import io.reactivex.b.h;
import io.requery.b.b;

/**
 * Casts the value to FavoriteEntity before handing it to the store; any other type throws
 * ClassCastException.
 */
final class UpdateFunction2 implements h {
	private final b store;

	private UpdateFunction2(final b store) {
		this.store = store;
	}

	static h create(final b store) {
		return new UpdateFunction2(store);
	}

	@Override
	public Object a(final Object value) {
		return store.b((FavoriteEntity) value);
	}
}
