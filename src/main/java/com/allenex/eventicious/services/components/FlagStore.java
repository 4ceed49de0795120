/*
 * Contract for one boolean flag that can be set and observed.
 */
package com.allenex.eventicious.services.components;

import io.reactivex.Completable;

public interface FlagStore {

    Completable setFlag(boolean state);

    io.reactivex.Observable<Boolean> observeFlag();
}
