/*
 * Stand-in for the HTML spanner library (net.nightwhistler.htmlspanner), which no package registry
 * serves: a small working replacement with only the members this app calls.
 */
package net.nightwhistler.htmlspanner;

import android.text.SpannableStringBuilder;

import org.htmlcleaner.TagNode;

/**
 * Styles the text of one kind of tag, after the tag's content has been added to the builder.
 */
public abstract class TagNodeHandler {

    /**
     * The tag's text runs from start to end in builder; spans go through spanStack.
     */
    public abstract void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end,
                                       SpanStack spanStack);
}
