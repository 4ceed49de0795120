/*
 * Stand-in for the HTML spanner library (net.nightwhistler.htmlspanner), which no package registry
 * serves: a small working replacement with only the members this app calls.
 */
package net.nightwhistler.htmlspanner;

import android.text.Spannable;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the spans of one conversion. They are set once the text is complete, those of outer
 * tags first, so that the span of an inner tag wins where both set the same property.
 */
public final class SpanStack {
    private final List<Entry> entries = new ArrayList<>();
    private int depth;

    public void pushSpan(final Object span, final int start, final int end) {
        if (end > start) {
            entries.add(new Entry(span, start, end, depth));
        }
    }

    void setDepth(final int depth) {
        this.depth = depth;
    }

    void applySpans(final Spannable text) {
        // A stable sort keeps the order of spans pushed at the same depth.
        entries.sort((a, b) -> Integer.compare(a.depth, b.depth));

        for (final Entry entry : entries) {
            final int end = Math.min(entry.end, text.length());

            if (entry.start < end) {
                text.setSpan(entry.span, entry.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static final class Entry {
        final Object span;
        final int start;
        final int end;
        final int depth;

        Entry(final Object span, final int start, final int end, final int depth) {
            this.span = span;
            this.start = start;
            this.end = end;
            this.depth = depth;
        }
    }
}
