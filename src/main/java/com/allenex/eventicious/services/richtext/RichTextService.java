package com.allenex.eventicious.services.richtext;

import io.reactivex.Single;

/**
 * Manages rich text rendering operations.
 */

public interface RichTextService {
    /**
     * Renders HTML into {@link CharSequence}.
     *
     * @param source An HTML string.
     * @param style  A rendering style.
     * @return An observable that emits a requested character sequence.
     */
    Single<CharSequence> render(final String source, final HtmlStyle style);
}
