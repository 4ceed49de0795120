/*
 * Binds QuestionItemView rows inside a recycler item module. The two nested factories create rows
 * for other users' and for own questions, each with a different theme attribute as the default
 * style. A full bind sets the listener and the whole item. A partial bind treats each payload as
 * an integer bit mask and refreshes only the matching parts of the row.
 */
package com.allenex.eventicious.ui.session.question;

import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.List;

abstract class QuestionsAdapter<V, T extends QuestionItem>
        extends com.cuttingedge.adapter2recycler.Modules.ItemModule<ViewHolder<QuestionItemView>, T> {

    private final QuestionItemView.Listener listener;

    /**
     * Private, so only the nested factories can extend this class.
     */
    private QuestionsAdapter(QuestionItemView.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder<QuestionItemView> holder, T item) {
        holder.getView().setListener(listener);
        holder.getView().setQuestion(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder<QuestionItemView> holder, T item, List<Object> payloads) {
        QuestionItemView view = holder.getView();

        // Each payload is a bit mask of the parts of the item that changed
        for (int payload : (List<Integer>) (Object) payloads) {
            // Bits are 1 likes count, 2 like state and handler, 4 time or status, 8 text, 0x10
            // avatar, 0x20 name, 0x40 delete and 0x80 anonymity. For example, payload 0x05
            // refreshes the count and the time.
            if ((payload & 1) == 1) {
                view.setLikesCount(item.votes);
            }

            if ((payload & 2) == 2) {
                view.setLike(item);
            }

            if ((payload & 4) == 4) {
                if (item.question.hasTime()) {
                    view.showTime(item.question.getTime());
                    // When a time is present the like handler is bound again, which re-enables
                    // likes after a click removed it.
                    view.setLikeListener(item);
                } else {
                    view.showStatus();
                }
            }

            if ((payload & 8) == 8) {
                view.setText(item.question.getText());
            }

            if ((payload & 0x10) == 0x10) {
                view.setAvatarImage(item.authorName);
            }

            if ((payload & 0x20) == 0x20) {
                view.setAttendeeName(item.authorTitle);
            }

            if ((payload & 0x40) == 0x40) {
                view.setRemovable(item);
            }

            if ((payload & 0x80) == 0x80) {
                view.setAnonymous(item);
            }
        }
    }

    /**
     * Rows for QuestionItem.OtherItem, inflated with questionIncomingStyle as the default style
     * attribute.
     */
    static final class IncomingFactory<T> extends QuestionsAdapter<QuestionItemView, QuestionItem.OtherItem> {

        IncomingFactory(QuestionItemView.Listener listener) {
            super(listener);
        }

        @Override
        public ViewHolder<QuestionItemView> onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder<>(new QuestionItemView(
                    parent.getContext(),
                    null,
                    R.attr.questionIncomingStyle
            ));
        }
    }

    /**
     * Rows for QuestionItem.OwnItem, inflated with questionOutgoingStyle as the default style
     * attribute.
     */
    static final class OutgoingFactory<T> extends QuestionsAdapter<QuestionItemView, QuestionItem.OwnItem> {

        OutgoingFactory(QuestionItemView.Listener listener) {
            super(listener);
        }

        @Override
        public ViewHolder<QuestionItemView> onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder<>(new QuestionItemView(
                    parent.getContext(),
                    null,
                    R.attr.questionOutgoingStyle
            ));
        }
    }
}
