/*
 * An adapter module for the menu's logo row. It creates a full-width ImageView that keeps the
 * image's aspect ratio, loads the logo image into it through ImageLoader on each bind, and opens
 * the logo's link on click when the logo has one. The context given to the constructor serves both
 * the loading and the link opening.
 */
package com.allenex.eventicious.ui.menu.bottom;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.cuttingedge.adapter2recycler.Modules.OnItemClickListener;
import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.services.links.LinkOpener;
import com.allenex.eventicious.services.sync.ImageLoader;
import com.allenex.eventicious.ui.common.ViewHolder;

/**
 * Shows the logo at the bottom of the menu; a click opens the logo's link.
 */
public final class MenuLogo extends ItemModule<ViewHolder<ImageView>, MenuLogo.MenuLogoItem>
        implements OnItemClickListener<MenuLogo.MenuLogoItem> {

    /**
     * Given at construction, not taken from the parent view, and used for both image loading and
     * opening links.
     */
    private final Context context;

    public MenuLogo(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder<ImageView> onCreateViewHolder(ViewGroup parent) {
        final ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // With a wrap_content height, adjusting view bounds makes the height follow the image's
        // aspect ratio, and FIT_CENTER scales the whole image inside without cropping.
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder<ImageView> holder, MenuLogoItem item) {
        // Loads on every bind, so a reused holder is given the new row's image.
        ImageLoader.loadImage(context, item.getLogo().getImage()).into(holder.getView());
    }

    @Override
    public void onItemClick(MenuLogoItem item) {
        // A logo with a null URL ignores clicks.
        if (item.getLogo().getUrl() != null) {
            LinkOpener.open(context, item.getLogo().getUrl());
        }
    }

    /**
     * The logo spans the whole row of the grid.
     */
    public static int getSpanCount(GridLayoutManager layoutManager) {
        // Returns every column of the grid, for example 4 of 4.
        return layoutManager.getSpanCount();
    }

    /**
     * The logo row: the logo's image and link.
     */
    public interface MenuLogoItem extends RecyclerItem {

        /**
         * Dereferenced on bind and on click, so each logo row must carry a logo.
         */
        EventSettings.Branding.MenuLogo getLogo();
    }
}
