/*
 * Stand-in for the HTML spanner library (net.nightwhistler.htmlspanner), which no package registry
 * serves: a small working replacement with only the members this app calls. It parses with
 * HtmlCleaner and styles with Android's own text spans.
 */
package net.nightwhistler.htmlspanner;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Turns HTML into styled text: paragraphs, line breaks, lists, headers, bold, italic, underline and
 * links, and the rules of its style sheets with the selectors "*", "tag", ".class" and ".class *"
 * and the properties font-size and margin-left in px and font-weight.
 */
public class HtmlSpanner {
    private static final Set<String> SKIPPED = new HashSet<>(Arrays.asList("head", "style", "script", "meta", "title"));
    private static final Set<String> BLOCKS = new HashSet<>(Arrays.asList(
            "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol", "li", "blockquote", "table", "tr"));
    private static final Set<String> SPACED = new HashSet<>(Arrays.asList("p", "h1", "h2", "h3", "h4", "h5", "h6"));
    private static final float[] HEADER_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    private final HtmlCleaner cleaner = new HtmlCleaner();
    private final Map<String, TagNodeHandler> handlers = new HashMap<>();

    public HtmlSpanner(final Context context) {
    }

    /**
     * The handler styles the tags of the name in place of the built-in styling.
     */
    public void registerHandler(final String tagName, final TagNodeHandler handler) {
        handlers.put(tagName, handler);
    }

    public Spannable fromHtml(final String html) {
        final TagNode root = cleaner.clean(html);
        final List<Rule> rules = new ArrayList<>();

        for (final TagNode style : root.getElementsByName("style", true)) {
            Rule.parse(style.getText().toString(), rules);
        }

        final SpannableStringBuilder builder = new SpannableStringBuilder();
        final SpanStack spans = new SpanStack();
        renderChildren(root, builder, spans, rules, 0);

        int length = builder.length();
        while (length > 0 && Character.isWhitespace(builder.charAt(length - 1))) {
            builder.delete(length - 1, length);
            length--;
        }

        spans.applySpans(builder);
        return builder;
    }

    private void renderChildren(final TagNode node, final SpannableStringBuilder builder, final SpanStack spans,
                                final List<Rule> rules, final int depth) {
        for (final BaseToken child : node.getAllChildren()) {
            if (child instanceof TagNode) {
                render((TagNode) child, builder, spans, rules, depth);
            } else if (child instanceof ContentNode) {
                appendText(builder, ((ContentNode) child).getContent());
            }
        }
    }

    private void render(final TagNode tag, final SpannableStringBuilder builder, final SpanStack spans,
                        final List<Rule> rules, final int depth) {
        final String name = tag.getName();

        if (SKIPPED.contains(name)) {
            return;
        }

        if ("br".equals(name)) {
            builder.append('\n');
            return;
        }

        final boolean block = BLOCKS.contains(name);
        if (block) {
            newLine(builder);
        }

        final int start = builder.length();
        if ("li".equals(name)) {
            builder.append(bullet(tag));
        }

        renderChildren(tag, builder, spans, rules, depth + 1);
        final int end = builder.length();

        spans.setDepth(depth);
        styleTag(tag, builder, start, end, spans);
        styleRules(tag, start, end, rules, spans);

        if (block) {
            newLine(builder);

            if (SPACED.contains(name)) {
                builder.append('\n');
            }
        }
    }

    private void styleTag(final TagNode tag, final SpannableStringBuilder builder, final int start, final int end,
                          final SpanStack spans) {
        final String name = tag.getName();
        final TagNodeHandler handler = handlers.get(name);

        if (handler != null) {
            handler.handleTagNode(tag, builder, start, end, spans);
            return;
        }

        // Of the tags that get built-in styling, this stub styles only those in this switch and
        // the h1 to h6 headers, so tags such as img and pre get none, unlike the library, which
        // registers handlers of its own for them.
        switch (name) {
            case "b":
            case "strong":
                spans.pushSpan(new StyleSpan(Typeface.BOLD), start, end);
                break;
            case "i":
            case "em":
                spans.pushSpan(new StyleSpan(Typeface.ITALIC), start, end);
                break;
            case "u":
                spans.pushSpan(new UnderlineSpan(), start, end);
                break;
            case "a":
                if (tag.getAttributeByName("href") != null) {
                    spans.pushSpan(new URLSpan(tag.getAttributeByName("href")), start, end);
                }
                break;
            default:
                if (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6') {
                    spans.pushSpan(new StyleSpan(Typeface.BOLD), start, end);
                    spans.pushSpan(new RelativeSizeSpan(HEADER_SIZES[name.charAt(1) - '1']), start, end);
                }
        }
    }

    /**
     * Sets the declarations of the matching rules; of two rules setting one property, the more
     * specific wins, then the later one.
     */
    private static void styleRules(final TagNode tag, final int start, final int end, final List<Rule> rules,
                                   final SpanStack spans) {
        final List<Rule> matching = new ArrayList<>();
        for (final Rule rule : rules) {
            if (rule.matches(tag)) {
                matching.add(rule);
            }
        }
        matching.sort((a, b) -> a.specificity != b.specificity
                ? Integer.compare(a.specificity, b.specificity)
                : Integer.compare(a.order, b.order));

        final Map<String, String> style = new HashMap<>();
        for (final Rule rule : matching) {
            style.putAll(rule.declarations);
        }

        final Integer fontSize = pixels(style.get("font-size"));
        if (fontSize != null) {
            spans.pushSpan(new AbsoluteSizeSpan(fontSize), start, end);
        }

        final Integer margin = pixels(style.get("margin-left"));
        if (margin != null && margin > 0) {
            spans.pushSpan(new LeadingMarginSpan.Standard(margin), start, end);
        }

        final String weight = style.get("font-weight");
        if ("bold".equals(weight) || "bolder".equals(weight)) {
            spans.pushSpan(new StyleSpan(Typeface.BOLD), start, end);
        }
    }

    private static Integer pixels(final String value) {
        if (value == null || !value.endsWith("px")) {
            return null;
        }

        try {
            return Math.round(Float.parseFloat(value.substring(0, value.length() - 2).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String bullet(final TagNode item) {
        final TagNode list = item.getParent();

        if (list != null && "ol".equals(list.getName())) {
            int number = 1;
            for (final BaseToken child : list.getAllChildren()) {
                if (child == item) {
                    break;
                }
                if (child instanceof TagNode && "li".equals(((TagNode) child).getName())) {
                    number++;
                }
            }
            return number + ". ";
        }

        return "\u2022 ";
    }

    private static void newLine(final SpannableStringBuilder builder) {
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
            builder.append('\n');
        }
    }

    /**
     * Entities are decoded, runs of white space become one space, and none is kept at the start of
     * a line.
     */
    private static void appendText(final SpannableStringBuilder builder, final String content) {
        String text = Utils.deserializeEntities(content, true).replaceAll("\\s+", " ");
        final int length = builder.length();

        if (text.startsWith(" ") && (length == 0 || builder.charAt(length - 1) == '\n' || builder.charAt(length - 1) == ' ')) {
            text = text.substring(1);
        }

        builder.append(text);
    }

    private static final class Rule {
        final String selector;
        final int specificity;
        final int order;
        final Map<String, String> declarations;

        private Rule(final String selector, final int order, final Map<String, String> declarations) {
            this.selector = selector;
            this.specificity = selector.startsWith(".") ? 10 : "*".equals(selector) ? 0 : 1;
            this.order = order;
            this.declarations = declarations;
        }

        static void parse(final String css, final List<Rule> rules) {
            for (final String block : css.replaceAll("(?s)/\\*.*?\\*/", "").split("}")) {
                final int brace = block.indexOf('{');
                if (brace < 0) {
                    continue;
                }

                final Map<String, String> declarations = new HashMap<>();
                for (final String declaration : block.substring(brace + 1).split(";")) {
                    final int colon = declaration.indexOf(':');
                    if (colon > 0) {
                        declarations.put(declaration.substring(0, colon).trim().toLowerCase(Locale.US),
                                declaration.substring(colon + 1).trim().toLowerCase(Locale.US));
                    }
                }

                for (final String selector : block.substring(0, brace).split(",")) {
                    final String trimmed = selector.trim().replaceAll("\\s+", " ");
                    if (trimmed.matches("\\*|[a-z0-9]+|\\.[\\w-]+|\\.[\\w-]+ \\*")) {
                        rules.add(new Rule(trimmed, rules.size(), declarations));
                    }
                }
            }
        }

        boolean matches(final TagNode tag) {
            if ("*".equals(selector)) {
                return true;
            }
            if (!selector.startsWith(".")) {
                return selector.equals(tag.getName());
            }
            if (selector.endsWith(" *")) {
                final String name = selector.substring(1, selector.length() - 2);
                for (TagNode parent = tag.getParent(); parent != null; parent = parent.getParent()) {
                    if (hasClass(parent, name)) {
                        return true;
                    }
                }
                return false;
            }
            return hasClass(tag, selector.substring(1));
        }

        private static boolean hasClass(final TagNode tag, final String name) {
            final String classes = tag.getAttributeByName("class");
            return classes != null && Arrays.asList(classes.trim().split("\\s+")).contains(name);
        }
    }
}
