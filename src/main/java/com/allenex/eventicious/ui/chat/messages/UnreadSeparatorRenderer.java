package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.allenex.eventicious.ui.common.ViewHolder;

/**
 * The separator shows no per-item data, so it only builds the view.
 */
final class UnreadSeparatorRenderer
        extends ItemModule<ViewHolder<UnreadSeparatorView>, UnreadSeparatorItem> {

    @Override
    public ViewHolder<UnreadSeparatorView> onCreateViewHolder(ViewGroup container) {
        final Context context = container.getContext();

        return new ViewHolder<>(new UnreadSeparatorView(context));
    }

    /**
     * Left empty because UnreadSeparatorItem carries nothing to bind.
     */
    @Override
    public void onBindViewHolder(ViewHolder<UnreadSeparatorView> holder, UnreadSeparatorItem item) {
    }
}
