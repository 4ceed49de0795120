/*
 * Tests how RichTextServiceComponent renders HTML into Spanned text under an HtmlStyle built with
 * density 2 and base size 28. Rendering is covered for bold, links and entities, for the size and
 * margin that style classes and lists receive, and for null and complete documents, which are left
 * unstyled. render blocks on the service's result, and sizeAt reads the size in force at one
 * character.
 */
package com.allenex.eventicious.services.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class RichTextServiceComponentTest {

    private final RichTextService service = new RichTextServiceComponent(RuntimeEnvironment.getApplication());
    /**
     * Density 2 and size 28 lead to the sizes asserted below: 28 by default, 32 for textlarge, and
     * a list margin of 40.
     */
    private final HtmlStyle style = new HtmlStyle(metrics(), 28);

    private static DisplayMetrics metrics() {
        final DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2f;
        return metrics;
    }

    private Spanned render(final String html) {
        return (Spanned) service.render(html, style).blockingGet();
    }

    /**
     * The size in force at index: of overlapping size spans, the one set last wins.
     */
    private static int sizeAt(final Spanned text, final int index) {
        // Reads the spans covering the one character. If none covers it, the array is empty and
        // the index throws.
        final AbsoluteSizeSpan[] sizes = text.getSpans(index, index + 1, AbsoluteSizeSpan.class);
        return sizes[sizes.length - 1].getSize();
    }

    @Test
    public void htmlDescriptionBecomesStyledText() {
        // The &amp; entity decodes to "&". Index 6 is the "w" of "world" and index 17 is the "s"
        // of "site".
        final Spanned text = render("<p>Hello <b>world</b>, see <a href=\"https://example.com/a\">site</a> &amp; more</p>");

        assertEquals("Hello world, see site & more", text.toString());
        final StyleSpan bold = text.getSpans(6, 7, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("world", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        assertEquals(28, sizeAt(text, 0));
        final URLSpan link = text.getSpans(17, 18, URLSpan.class)[0];
        assertEquals("https://example.com/a", link.getURL());
        // The link span is a class nested in RichTextServiceComponent, not a plain URLSpan.
        assertEquals(RichTextServiceComponent.class, link.getClass().getEnclosingClass());
    }

    @Test
    public void styleClassesAndListsFollowTheStyleSheet() {
        final Spanned text = render("<div class=\"textlarge\">Big <i>news</i></div><ul><li>one</li><li>two</li></ul>"
                + "<p class=\"textheader\">Head</p>");

        // Each list item is a bullet line after a newline.
        assertEquals("Big news\n\u2022 one\n\u2022 two\nHead", text.toString());
        assertEquals(32, sizeAt(text, 0));
        // Index 4 is inside the italic "news" and still takes the textlarge size. Index 9 is the
        // first bullet, which has the default size and the leading margin.
        assertEquals(32, sizeAt(text, 4));
        assertEquals(28, sizeAt(text, 9));
        assertEquals(40, text.getSpans(9, 10, LeadingMarginSpan.Standard.class)[0].getLeadingMargin(true));
        // The textheader paragraph's last character carries a style span.
        assertTrue(text.getSpans(text.length() - 1, text.length(), StyleSpan.class).length > 0);
    }

    @Test
    public void emptyOrCompleteDocumentsAreNotRestyled() {
        // Null input renders as empty text rather than failing.
        assertEquals("", service.render(null, style).blockingGet().toString());

        // A meta tag and body mark the document as complete, so it keeps its own markup and gets
        // no size spans.
        final Spanned text = render("<meta charset=\"UTF-8\"><body><p>As sent</p></body>");
        assertEquals("As sent", text.toString());
        assertEquals(0, text.getSpans(0, text.length(), AbsoluteSizeSpan.class).length);
    }
}
