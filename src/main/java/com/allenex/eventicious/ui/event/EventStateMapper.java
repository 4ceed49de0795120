/*
 * Raw RxJava Function that copies the captured EventState with going set to the Boolean it
 * receives, used on the isGoing result.
 */
package com.allenex.eventicious.ui.event;

import io.reactivex.functions.Function;

final class EventStateMapper implements Function {
    private final EventPresenter.EventState state;

    private EventStateMapper(EventPresenter.EventState state) {
        this.state = state;
    }

    static Function create(EventPresenter.EventState state) {
        return new EventStateMapper(state);
    }

    @Override
    public Object apply(Object value) {
        return state.withGoing((Boolean) value);
    }
}
