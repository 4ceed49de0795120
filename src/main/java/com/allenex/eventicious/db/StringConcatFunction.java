package com.allenex.eventicious.db;

import io.reactivex.b.c;

final class StringConcatFunction implements c {

    static final c concatenator = new StringConcatFunction();

    private StringConcatFunction() {
    }

    /**
     * Appends in place and returns the same builder, not a copy.
     */
    @Override
    public Object a(final Object object1, final Object object2) {
        return ((StringBuilder)object1).append((String)object2);
    }
}
