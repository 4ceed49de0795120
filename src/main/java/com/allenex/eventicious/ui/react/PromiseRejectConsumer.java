package com.allenex.eventicious.ui.react;

import com.facebook.react.bridge.aa;

import io.reactivex.b.g;

/**
 * Hands each error to the promise. The value must be a Throwable, or the cast throws
 * ClassCastException.
 */
final class PromiseRejectConsumer implements g {
	private final aa promise;

	private PromiseRejectConsumer(aa promise) {
		this.promise = promise;
	}

	//--------------------------------------------------------------------------------------------
	// Creation

	static g create(aa promise) {
		return new PromiseRejectConsumer(promise);
	}

	//--------------------------------------------------------------------------------------------
	// Consumer

	@Override
	public void b(Object error) {
		promise.a((Throwable) error);
	}
}
