/*
 * Renders HTML strings into spanned text. render wraps the source with the style's CSS, a UTF-8
 * meta tag and a body as needed, then passes it to one shared HtmlSpanner whose anchor handler
 * produces spans that open links through LinkOpener.
 */
package com.allenex.eventicious.services.richtext;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.allenex.eventicious.services.links.LinkOpener;

import io.reactivex.Single;

import net.nightwhistler.htmlspanner.SpanStack;
import net.nightwhistler.htmlspanner.TagNodeHandler;

import org.htmlcleaner.TagNode;

public final class RichTextServiceComponent implements RichTextService {
    private final net.nightwhistler.htmlspanner.HtmlSpanner spanner;

    /**
     * Creates the component.
     *
     * @param context A context.
     */
    public RichTextServiceComponent(final Context context) {
        // The spanner is built with the application context rather than the one passed in.
        this(new net.nightwhistler.htmlspanner.HtmlSpanner(context.getApplicationContext()));
    }

    private RichTextServiceComponent(final net.nightwhistler.htmlspanner.HtmlSpanner spanner) {
        this.spanner = spanner;
        // Anchor tags are rendered through this handler, so links become this class's URLSpan.
        this.spanner.registerHandler("a", new AnchorTagHandler());
    }

    @Override
    public Single<CharSequence> render(final String source, final HtmlStyle style) {
        // A null or empty source yields an empty string right away without touching the spanner.
        return TextUtils.isEmpty(source)
            ? Single.just("")
            : Single
                .just(source)
                .map(html -> wrapHtml(html, style))
                .map(HtmlToSpannedFunction.create(spanner));
    }

    /**
     * Returns the input unchanged only when it already has both body tags and a meta charset.
     * Example: "<p>Hi</p>" becomes CSS, then the meta tag, then "<body><p>Hi</p></body>"; a
     * document with body tags but no charset gets CSS and the meta tag prepended.
     */
    private static String wrapHtml(final String html, final HtmlStyle style) {
        final String nLowerCase = html.toLowerCase();

        // Detection is case-insensitive but literal, so a body tag carrying attributes does not
        // count and the input is wrapped in a body.
        final boolean bodyExists = nLowerCase.contains("<body>") && nLowerCase.contains("</body>");
        final boolean enc = !nLowerCase.contains("meta charset");

        if (bodyExists && !enc) {
            return html;
        }

        final StringBuilder divBuilder = new StringBuilder(style.toCss());

        if (enc) {
            divBuilder.append("<meta charset=\"UTF-8\">");
        }

        if (bodyExists) {
            divBuilder.append(html);
        } else {
            divBuilder.append(String.format("<body>%s</body>", html));
        }

        return divBuilder.toString();
    }

    /**
     * The CREATOR rebuilds the span from a Parcel as this subclass, keeping its click behavior.
     */
    private static class URLSpan extends android.text.style.URLSpan {
        public static final Parcelable.Creator<URLSpan> CREATOR = new Parcelable.Creator<URLSpan>() {
            public URLSpan createFromParcel(final Parcel parcel) {
                return new URLSpan(parcel);
            }

            public URLSpan[] newArray(final int size) {
                return new URLSpan[size];
            }
        };

        URLSpan(final String url) {
            super(url);
        }

        URLSpan(final Parcel src) {
            super(src);
        }

        @Override
        public void onClick(final View widget) {
            // Clicks go through LinkOpener with the stored URL instead of the base span's
            // handling.
            LinkOpener.open(widget.getContext(), getURL());
        }
    }

    private static class AnchorTagHandler extends TagNodeHandler {
        @Override
        public void handleTagNode(final TagNode node, final SpannableStringBuilder builder, final int start, final int end, final SpanStack spanner) {
            // One span covers the tag's whole text range from start to end.
            final String href = node.getAttributeByName("href");

            spanner.pushSpan(new URLSpan(href), start, end);
        }
    }
}
