/*
 * Data source for the registration info screen. It reuses the event store, config, skipper and
 * tracker from the registration base class, and adds a stream of customised registration texts for
 * the current event.
 */
package com.allenex.eventicious.ui.registration.info;

import android.support.annotation.NonNull;

import com.allenex.eventicious.api.events.EventStrings;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationDataSource;

import io.reactivex.Observable;

final class RegInfoModelImpl extends BaseRegistrationDataSource implements RegInfoContract.Model {

    RegInfoModelImpl(@NonNull EventServices.EventManager eventProvider,
                     @NonNull AppConfig config,
                     @NonNull AuthContract.RegistrationSkipper skipper,
                     @NonNull Analytics tracker) {
        super(eventProvider, config, skipper, tracker);
    }

    @Override
    public Observable<EventStrings.RegistrationInfo> getRegistrationInfo() {
        // switchMap drops the strings subscription of the previous event whenever a new event is
        // emitted. The texts therefore always come from the latest event.
        return eventStore
                .observeEvent()
                .switchMap(EventServices.EventData::observeStrings)
                .map(EventStrings::getRegistrationInfo);
    }
}
