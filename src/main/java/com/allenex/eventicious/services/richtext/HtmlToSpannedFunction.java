package com.allenex.eventicious.services.richtext;

import io.reactivex.b.h;

/**
 * Mapping function that passes the HTML string to the shared spanner. The input must be a String.
 */
final class HtmlToSpannedFunction implements h {
    private final net.nightwhistler.htmlspanner.c spanner;

    private HtmlToSpannedFunction(final net.nightwhistler.htmlspanner.c spanner) {
        this.spanner = spanner;
    }

    static h create(final net.nightwhistler.htmlspanner.c spanner) {
        return new HtmlToSpannedFunction(spanner);
    }

    @Override
    public Object a(final Object t) {
        return spanner.b((String) t);
    }
}
