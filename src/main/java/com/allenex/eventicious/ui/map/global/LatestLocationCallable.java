/*
 * Reads a relay lazily: each call returns its current value, or null if nothing has been accepted
 * yet.
 */
package com.allenex.eventicious.ui.map.global;

import java.util.concurrent.Callable;

final class LatestLocationCallable implements Callable {

    private final com.jakewharton.rxrelay2.BehaviorRelay relay;

    private LatestLocationCallable(final com.jakewharton.rxrelay2.BehaviorRelay relay) {
        this.relay = relay;
    }

    static Callable of(final com.jakewharton.rxrelay2.BehaviorRelay relay) {
        return new LatestLocationCallable(relay);
    }

    @Override
    public Object call() {
        return relay.getValue();
    }

}
