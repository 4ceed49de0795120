/*
 * Wraps one question, with its vote state and author text, as a list row. It gives the recycler
 * adapter the identity, content and change-payload checks it uses when diffing two lists. Rows
 * match by question id, their contents are compared on eight fields, and the fields that differ
 * are reported as a bit mask. OwnItem and OtherItem differ only in fixing the own flag to true or
 * false.
 */
package com.allenex.eventicious.ui.session.question;

import com.allenex.eventicious.db.entities.Like;
import com.allenex.eventicious.db.entities.Question;

import java.util.Objects;

class QuestionItem implements com.minyushov.android.adapter2recyclerx.RecyclerItem<QuestionItem> {
    final Question question;
    final Like vote;
    final int votes;
    final String authorName;
    final String authorTitle;
    final boolean own;
    final boolean anonymous;

    QuestionItem(
            final Question question,
            final String authorName,
            final String authorTitle,
            final Like vote,
            final int votes,
            final boolean own,
            final boolean anonymous) {
        this.question = question;
        this.authorName = authorName;
        this.authorTitle = authorTitle;
        this.vote = vote;
        this.votes = votes;
        this.own = own;
        this.anonymous = anonymous;
    }

    @Override
    public boolean hasDivider() {
        return false;
    }

    @Override
    public boolean areContentsTheSame(final QuestionItem item) {
        return hasSameContent(item);
    }

    @Override
    public Object getChangePayload(final QuestionItem item) {
        return changeFlags(item);
    }

    @Override
    public boolean areItemsTheSame(final QuestionItem item) {
        return hasSameId(item);
    }

    /**
     * This equality is what the repository's distinctUntilChanged sees through list equality, so
     * it decides whether a new list is emitted at all. It compares the whole question but not
     * anonymous, so a change in anonymous alone is not seen here.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final QuestionItem that = (QuestionItem) o;
        return Objects.equals(votes, that.votes) &&
               Objects.equals(question, that.question) &&
               Objects.equals(vote, that.vote) &&
               Objects.equals(authorName, that.authorName) &&
               Objects.equals(authorTitle, that.authorTitle) &&
               Objects.equals(own, that.own);
    }

    /**
     * Two rows are the same item when their questions share an id, even if one is an OwnItem and
     * the other an OtherItem; the own difference then shows up as a payload bit.
     */
    public boolean hasSameId(final QuestionItem item) {
        return Objects.equals(question.getId(), item.question.getId());
    }

    /**
     * Sets one bit for each field that differs: 0x1 votes, 0x2 vote id, 0x4 answered, 0x8 author
     * company, 0x10 author name, 0x20 author title, 0x40 own, 0x80 anonymous. For example, a row
     * the user just liked changes both votes and vote id, giving 0x3. Zero means no compared field
     * differs.
     */
    public Object changeFlags(final QuestionItem item) {
        int result = 0;

        result |= Objects.equals(votes, item.votes) ? 0 : 0x1;
        // Votes are compared by id only, and a missing vote on either side counts as a null id.
        result |= Objects.equals(vote != null ? vote.getId() : null, item.vote != null ? item.vote.getId() : null) ? 0 : 0x2;
        result |= Objects.equals(question.isAnswered(), item.question.isAnswered()) ? 0 : 0x4;
        result |= Objects.equals(question.getAuthorCompany(), item.question.getAuthorCompany()) ? 0 : 0x8;
        result |= Objects.equals(authorName, item.authorName) ? 0 : 0x10;
        result |= Objects.equals(authorTitle, item.authorTitle) ? 0 : 0x20;
        result |= Objects.equals(own, item.own) ? 0 : 0x40;
        result |= Objects.equals(anonymous, item.anonymous) ? 0 : 0x80;

        return result;
    }

    /**
     * Checks the same eight fields as changeFlags, so it is true exactly when changeFlags returns
     * 0.
     */
    public boolean hasSameContent(final QuestionItem item) {
        return Objects.equals(votes, item.votes) &&
               Objects.equals(question.isAnswered(), item.question.isAnswered()) &&
               Objects.equals(question.getAuthorCompany(), item.question.getAuthorCompany()) &&
               Objects.equals(vote != null ? vote.getId() : null, item.vote != null ? item.vote.getId() : null) &&
               Objects.equals(authorName, item.authorName) &&
               Objects.equals(authorTitle, item.authorTitle) &&
               Objects.equals(own, item.own) &&
               Objects.equals(anonymous, item.anonymous);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal rows always have equal hashes.
        return Objects.hash(question, vote, votes, authorName, authorTitle, own);
    }

    /**
     * Row for a question the current user wrote; own is always true.
     */
    static final class OwnItem extends QuestionItem {
        OwnItem(
                final Question question,
                final String authorName,
                final String authorTitle,
                final Like vote,
                final int votes,
                final boolean anonymous) {
            super(question, authorName, authorTitle, vote, votes, true, anonymous);
        }

        @Override
        public boolean areItemsTheSame(final QuestionItem item) {
            return super.hasSameId(item);
        }

        @Override
        public Object getChangePayload(final QuestionItem item) {
            return super.changeFlags(item);
        }
    }

    /**
     * Row for anyone else's question; own is always false.
     */
    static final class OtherItem extends QuestionItem {
        OtherItem(
                final Question question,
                final String authorName,
                final String authorTitle,
                final Like vote,
                final int votes,
                final boolean anonymous) {
            super(question, authorName, authorTitle, vote, votes, false, anonymous);
        }

        @Override
        public boolean areItemsTheSame(final QuestionItem item) {
            return super.hasSameId(item);
        }

        @Override
        public Object getChangePayload(final QuestionItem item) {
            return super.changeFlags(item);
        }
    }
}
