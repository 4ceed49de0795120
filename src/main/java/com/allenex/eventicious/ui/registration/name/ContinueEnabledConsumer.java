/*
 * Adapts a boolean stream to the view: each value it accepts is cast to Boolean and switches the
 * continue button on or off through setContinueEnabled.
 */
package com.allenex.eventicious.ui.registration.name;

import android.support.annotation.NonNull;

final class ContinueEnabledConsumer implements io.reactivex.functions.Consumer {

    private final RegName.NameView view;

    private ContinueEnabledConsumer(@NonNull RegName.NameView view) {
        this.view = view;
    }

    static io.reactivex.functions.Consumer create(@NonNull RegName.NameView view) {
        return new ContinueEnabledConsumer(view);
    }

    @Override
    public void accept(Object isChanged) {
        view.setContinueEnabled((Boolean)isChanged);
    }
}
