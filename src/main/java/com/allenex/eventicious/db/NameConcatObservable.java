/*
 * Reads the first column of each Tuple as a String and joins all of them, with no separator, into
 * one String that is emitted once when the source completes. The chain is built in the
 * constructor, and each subscriber is subscribed to it.
 */
package com.allenex.eventicious.db;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.requery.query.Tuple;
import java.util.concurrent.Callable;

final class NameConcatObservable extends Observable<String> {

    private final Observable<String> names;

    NameConcatObservable(final Observable<Tuple> observable) {
        names = observable
                .map(new Function<Tuple, String>() {
                    @Override
                    public String apply(final Tuple row) throws Exception {
                        // The first column must be a String, or the cast throws a
                        // ClassCastException and the stream fails.
                        return String.class.cast(row.get(0));
                    }
                })
                .reduceWith(new Callable<StringBuilder>() {
                    @Override
                    public StringBuilder call() throws Exception {
                        // A fresh builder for each subscription keeps repeated subscriptions from
                        // sharing text; a source with no rows yields an empty string.
                        return new StringBuilder();
                    }
                }, StringConcatFunction.concatenator)
                .map(new Function<StringBuilder, String>() {
                    @Override
                    public String apply(final StringBuilder value) throws Exception {
                        return value.toString();
                    }
                }).toObservable();
    }

    @Override
    protected void subscribeActual(final Observer<? super String> observer) {
        names.subscribe(observer);
    }
}
