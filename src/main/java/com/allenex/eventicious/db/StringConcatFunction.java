/*
 * Reducer that appends the second argument, cast to String, to the StringBuilder given first and
 * returns that same builder.
 */
package com.allenex.eventicious.db;

import io.reactivex.functions.BiFunction;

final class StringConcatFunction implements BiFunction {

    static final BiFunction concatenator = new StringConcatFunction();

    private StringConcatFunction() {
    }

    @Override
    public Object apply(final Object object1, final Object object2) {
        return ((StringBuilder)object1).append((String)object2);
    }
}
