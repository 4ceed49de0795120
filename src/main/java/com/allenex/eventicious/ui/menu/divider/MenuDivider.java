package com.allenex.eventicious.ui.menu.divider;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * Shows the divider row of the menu, a thin line across the whole grid.
 */
public final class MenuDivider extends ItemModule<RecyclerView.ViewHolder, MenuDivider.MenuDividerItem> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.menu_divider_height)));
        view.setBackgroundResource(R.color.menu_divider);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, MenuDividerItem item) {
    }

    /**
     * The divider spans the whole row of the grid.
     */
    public static int getSpanCount(GridLayoutManager layoutManager) {
        return layoutManager.getSpanCount();
    }

    /**
     * The divider row.
     */
    public interface MenuDividerItem extends RecyclerItem {
    }
}
