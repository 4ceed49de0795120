/*
 * An adapter module for the menu's footer row. It builds a centred, padded TextView in code with
 * fixed branding text, colours it from the bound item's branding theme colour, and hands clicks to
 * the subclass's onBrandingClick. getSpanCount returns the full grid width.
 */
package com.allenex.eventicious.ui.menu.bottom;

import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.cuttingedge.adapter2recycler.Modules.OnItemClickListener;
import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.menu.MenuBranding;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * Shows the branding footer at the very bottom of the menu, in the event's theme colour; a click
 * goes to onBrandingClick.
 */
public abstract class MenuFooter extends ItemModule<ViewHolder<TextView>, MenuFooter.MenuFooterItem>
        implements OnItemClickListener<MenuFooter.MenuFooterItem> {

    /**
     * The subclass decides what a footer click does; it receives the clicked row's branding.
     */
    protected abstract void onBrandingClick(MenuBranding branding);

    @Override
    public ViewHolder<TextView> onCreateViewHolder(ViewGroup parent) {
        // Built in code with no layout resource, and always as wide as the list.
        final TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        // The same padding from the space_16 dimension goes on all four sides.
        final int padding = parent.getResources().getDimensionPixelSize(R.dimen.space_16);
        view.setPadding(padding, padding, padding, padding);
        // The text is fixed, so it is set once here; only the colour changes on each bind.
        view.setText(R.string.menu_footer_branding);
        return new ViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder<TextView> holder, MenuFooterItem item) {
        // Set on every bind because a holder can be reused for a row with another branding.
        holder.getView().setTextColor(item.getBranding().getThemeColor());
    }

    @Override
    public void onItemClick(MenuFooterItem item) {
        onBrandingClick(item.getBranding());
    }

    /**
     * The footer spans the whole row of the grid.
     */
    public static int getSpanCount(GridLayoutManager layoutManager) {
        // A grid of 3 columns returns 3, so the footer takes every column.
        return layoutManager.getSpanCount();
    }

    /**
     * The footer row: the branding it shows.
     */
    public interface MenuFooterItem extends RecyclerItem {

        /**
         * Read both for the text colour and for the click, so each footer row must carry a
         * branding.
         */
        MenuBranding getBranding();
    }
}
