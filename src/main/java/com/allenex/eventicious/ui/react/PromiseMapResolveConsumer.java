/*
 * Adapts a React Native Promise into an RxJava Consumer that resolves the promise with each
 * received value, which must be a WritableNativeMap.
 */
package com.allenex.eventicious.ui.react;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.bridge.Promise;

import io.reactivex.functions.Consumer;

final class PromiseMapResolveConsumer implements Consumer {
	private final Promise resolver;

	private PromiseMapResolveConsumer(Promise resolver) {
		this.resolver = resolver;
	}

	//--------------------------------------------------------------------------------------------
	// Creation

	static Consumer create(Promise resolver) {
		return new PromiseMapResolveConsumer(resolver);
	}

	//--------------------------------------------------------------------------------------------
	// Consumer

	@Override
	public void accept(Object result) {
		// A value of any other type throws ClassCastException here, before resolve is reached, so
		// the promise is not resolved by this call.
		resolver.resolve((WritableNativeMap) result);
	}
}
