package com.allenex.eventicious.ui.react;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.bridge.aa;

import io.reactivex.b.g;

/**
 * Passes each result to the resolver. The result must be a WritableNativeMap, or the cast throws
 * ClassCastException.
 */
final class PromiseMapResolveConsumer implements g {
	private final aa resolver;

	private PromiseMapResolveConsumer(aa resolver) {
		this.resolver = resolver;
	}

	//--------------------------------------------------------------------------------------------
	// Creation

	static g create(aa resolver) {
		return new PromiseMapResolveConsumer(resolver);
	}

	//--------------------------------------------------------------------------------------------
	// Consumer

	@Override
	public void b(Object result) {
		resolver.a((WritableNativeMap) result);
	}
}
