package com.allenex.eventicious.services.sync;

import io.reactivex.Single;

/**
 * A load of one kind of event content. Loads with equal parameters are equal, so an update that
 * asks for the same load twice runs it once.
 */
abstract class ReloadableObservable<T extends LoadResult> extends Single<T> {

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();
}
