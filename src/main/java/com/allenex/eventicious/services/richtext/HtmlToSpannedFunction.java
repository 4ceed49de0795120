/*
 * Adapts an HtmlSpanner to an RxJava Function so rendering can run as a map step; the raw input is
 * cast to String and converted by the spanner.
 */
package com.allenex.eventicious.services.richtext;

import io.reactivex.functions.Function;

final class HtmlToSpannedFunction implements Function {
    private final net.nightwhistler.htmlspanner.HtmlSpanner spanner;

    private HtmlToSpannedFunction(final net.nightwhistler.htmlspanner.HtmlSpanner spanner) {
        this.spanner = spanner;
    }

    static Function create(final net.nightwhistler.htmlspanner.HtmlSpanner spanner) {
        return new HtmlToSpannedFunction(spanner);
    }

    @Override
    public Object apply(final Object t) {
        return spanner.fromHtml((String) t);
    }
}
