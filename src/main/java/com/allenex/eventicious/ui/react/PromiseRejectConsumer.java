/*
 * Adapts a React Native Promise into an RxJava Consumer that rejects the promise with the received
 * error. It pairs with the resolve consumers in a subscribe call.
 */
package com.allenex.eventicious.ui.react;

import com.facebook.react.bridge.Promise;

import io.reactivex.functions.Consumer;

final class PromiseRejectConsumer implements Consumer {
	private final Promise promise;

	private PromiseRejectConsumer(Promise promise) {
		this.promise = promise;
	}

	//--------------------------------------------------------------------------------------------
	// Creation

	static Consumer create(Promise promise) {
		return new PromiseRejectConsumer(promise);
	}

	//--------------------------------------------------------------------------------------------
	// Consumer

	@Override
	public void accept(Object error) {
		// The cast assumes only Throwables are passed in, as RxJava does for error callbacks.
		promise.reject((Throwable) error);
	}
}
