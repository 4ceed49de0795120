/*
 * Produces blank vertical gaps between schedule days. Each SpacerItem gets an empty Space view.
 * Its minimum height is set on every bind from the schedule_day_header_margin dimension, so a
 * reused holder always gets the current gap.
 */
package com.allenex.eventicious.ui.schedule.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Space;

import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.schedule.adapter.items.SpacerItem;
import com.allenex.openplant1.mercurydevelios.R;

public final class DaySpacerAdapter extends ItemModule<RecyclerView.ViewHolder, SpacerItem> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createSpaceViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SpacerItem item) {
        // The cast assumes the holder was built by createSpaceViewHolder.
        bindSpaceViewHolder((ViewHolder<Space>) viewHolder, (SpacerItem) item);
    }

    public ViewHolder<Space> createSpaceViewHolder(ViewGroup parent) {
        return new ViewHolder<>(new Space(parent.getContext()));
    }

    public void bindSpaceViewHolder(ViewHolder<Space> holder, SpacerItem item) {
        // getDimensionPixelSize turns the dimension into whole pixels for the current density. The
        // Space has no content, so this minimum height is its whole height.
        Resources res = holder.getView().getContext().getResources();
        final int dayDivider = res.getDimensionPixelSize(R.dimen.schedule_day_header_margin);

        holder.getView().setMinimumHeight(dayDivider);
    }
}
