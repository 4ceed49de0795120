package com.allenex.eventicious.db;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collection;

/**
 * Writes the photos it receives; the value must be a Collection of PhotoRecord.
 */
final class PhotosWriteFunction implements Function {
	private final ReactiveEntityStore store;

	private PhotosWriteFunction(final ReactiveEntityStore store) {
		this.store = store;
	}

	static Function create(final ReactiveEntityStore store) {
		return new PhotosWriteFunction(store);
	}

	@Override
	public Object apply(final Object value) {
		return store.upsert((Collection) value);
	}
}
