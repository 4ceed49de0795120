/*
 * Adapts a quickstart view to an Rx Consumer that casts each received value to a View.State and
 * passes it to setState.
 */
package com.allenex.eventicious.ui.quickstart;

import io.reactivex.functions.Consumer;

final class StateConsumer implements Consumer
{
    private final Quickstart.View view;

    private StateConsumer(final Quickstart.View view)
    {
        this.view = view;
    }

    static Consumer create(final Quickstart.View view)
    {
        return new StateConsumer(view);
    }

    @Override
    public void accept(final Object value)
    {
        this.view.setState((Quickstart.View.State) value);
    }
}
