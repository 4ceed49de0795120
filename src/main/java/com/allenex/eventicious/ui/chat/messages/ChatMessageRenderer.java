package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.List;

/**
 * The private constructor limits subclasses to the two nested renderers.
 */
abstract class ChatMessageRenderer<V, T extends ChatMessageItem>
        extends ItemModule<ViewHolder<ChatMessageView>, T> {

    /**
     * This is only set through OutgoingChatMessageRenderer, and the retry and delete callbacks
     * call it without a null check.
     */
    private ChatMessageActionListener actionListener;

    private ChatMessageRenderer() {
    }

    @Override
    public void onBindViewHolder(ViewHolder<ChatMessageView> holder, T item) {
        final ChatMessageView view = holder.getView();

        view.setMessage(item.getText());
        view.setDate(item.getDate());

        // Any other status leaves the current indicator unchanged, and a null status throws here.
        switch (item.getStatus()) {
            case SYNCED:
                view.showDate();
                break;
            case PENDING:
                view.showProgress();
                break;
            case ERROR:
                view.showError();
                break;
        }

        view.setOnErrorIconClickListener(ChatMessageView::showPopup);
        // The callbacks capture this item, so they report the messageId from this full bind.
        view.setOnMessageMenuClicked(new ChatMessageView.OnMessageMenuClickListener() {
            @Override
            public void onRetryClicked() {
                actionListener.onRetry(item.getMessageId());
            }

            @Override
            public void onDeleteClicked() {
                actionListener.onDelete(item.getMessageId());
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder<ChatMessageView> holder, T item, List<Object> payloads) {
        final ChatMessageView view = holder.getView();

        // Each payload is a bit mask of the changed fields: 1 - date, 2 - text, 4 - status
        for (Object object : payloads) {
            // Each payload is applied in turn, and setting the same field twice does no harm. For
            // example, a mask of 6 updates the text and the status indicator but leaves the date.
            final int mask = (Integer) object;

            if ((mask & 1) == 1) {
                view.setDate(item.getDate());
            }

            if ((mask & 2) == 2) {
                view.setMessage(item.getText());
            }

            if ((mask & 4) == 4) {
                switch (item.getStatus()) {
                    case SYNCED:
                        view.showDate();
                        break;
                    case PENDING:
                        view.showProgress();
                        break;
                    case ERROR:
                        view.showError();
                        break;
                }
            }
        }
    }

    private void setActionListener(ChatMessageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ChatMessageActionListener {

        void onRetry(String messageId);

        void onDelete(String messageId);
    }

    static final class IncomingChatMessageRenderer
            extends ChatMessageRenderer<ChatMessageView, ChatMessageItem.IncomingChatMessageItem> {

        @Override
        public ViewHolder<ChatMessageView> onCreateViewHolder(ViewGroup container) {
            final Context context = container.getContext();

            final int themeResId = ThemeUtils.resolveResourceId(context, R.attr.chatMessageIncomingTheme);
            final Context contextWrapper = new ContextThemeWrapper(context, themeResId);

            final ChatMessageView view =
                    new ChatMessageView(contextWrapper, null, R.attr.chatMessageIncomingStyle);

            return new ViewHolder<>(view);
        }
    }

    static final class OutgoingChatMessageRenderer
            extends ChatMessageRenderer<ChatMessageView, ChatMessageItem.OutgoingChatMessageItem> {

        @Override
        public ViewHolder<ChatMessageView> onCreateViewHolder(ViewGroup container) {
            final Context context = container.getContext();

            final int themeResId = ThemeUtils.resolveResourceId(context, R.attr.chatMessageOutgoingTheme);
            final Context contextWrapper = new ContextThemeWrapper(context, themeResId);

            final ChatMessageView view =
                    new ChatMessageView(contextWrapper, null, R.attr.chatMessageOutgoingStyle);

            return new ViewHolder<>(view);
        }

        void setActionListener(ChatMessageActionListener actionListener) {
            super.setActionListener(actionListener);
        }
    }
}
