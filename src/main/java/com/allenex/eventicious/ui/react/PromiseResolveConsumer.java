/*
 * Wraps a React Native Promise as an RxJava Consumer that resolves it with each result. The result
 * is cast to WritableNativeMap, so any other type fails with ClassCastException instead of
 * resolving.
 */
package com.allenex.eventicious.ui.react;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.bridge.Promise;

import io.reactivex.functions.Consumer;

final class PromiseResolveConsumer implements Consumer {
	private final Promise resolver;

	private PromiseResolveConsumer(Promise resolver) {
		this.resolver = resolver;
	}

	//--------------------------------------------------------------------------------------------
	// Creation

	static Consumer create(Promise resolver) {
		return new PromiseResolveConsumer(resolver);
	}

	//--------------------------------------------------------------------------------------------
	// Consumer

	@Override
	public void accept(Object result) {
		{
			resolver.resolve((WritableNativeMap) result);
		}
	}
}
