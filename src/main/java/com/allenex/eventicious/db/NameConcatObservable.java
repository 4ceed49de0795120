package com.allenex.eventicious.db;

import io.reactivex.b.h;
import io.reactivex.l;
import io.reactivex.q;
import io.requery.query.am;

/**
 * Emits the first column of every row appended into one string, with no separator. The chain is
 * built once, in the constructor.
 */
final class NameConcatObservable extends l<String> {

    private final l<String> names;

    NameConcatObservable(final l<am> observable) {
        names = observable
                .g(new h<am, String>() {
                    @Override
                    public String a(final am row) throws Exception {
                        // Throws ClassCastException when the first column is not a String.
                        return String.class.cast(row.a(0));
                    }
                })
                .a(new StringBuilder(), StringConcatFunction.concatenator)
                .e(new h<StringBuilder, String>() {
                    @Override
                    public String a(final StringBuilder value) throws Exception {
                        return value.toString();
                    }
                }).d();
    }

    @Override
    protected void a(final q<? super String> observer) {
        names.b(observer);
    }
}
