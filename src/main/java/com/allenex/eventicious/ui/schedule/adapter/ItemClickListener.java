/*
 * Recycler module for session rows: each holder wraps a SessionReportItemView created in code,
 * binding passes the session and its favourite flag, and subclasses implement onItemClick to react
 * to taps.
 */
package com.allenex.eventicious.ui.schedule.adapter;

import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.schedule.adapter.items.SessionItem;
import com.allenex.eventicious.ui.schedule.adapter.view.SessionReportItemView;
import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.cuttingedge.adapter2recycler.Modules.OnItemClickListener;

/**
 * Shows session rows and passes a click on a row to onItemClick.
 */
public abstract class ItemClickListener extends ItemModule<ViewHolder<SessionReportItemView>, SessionItem>
        implements OnItemClickListener<SessionItem> {

    @Override
    public ViewHolder<SessionReportItemView> onCreateViewHolder(final ViewGroup parent) {
        return new ViewHolder<>(new SessionReportItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final ViewHolder<SessionReportItemView> holder, final SessionItem item) {
        // The favourite flag is fixed when the item is built, so a changed favourite appears only
        // after the list is rebuilt with new items.
        holder.getView().setSession(item.getSession(), item.isFavorite());
    }
}
