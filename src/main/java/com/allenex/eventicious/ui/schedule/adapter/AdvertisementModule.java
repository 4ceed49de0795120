/*
 * Recycler module for advertisement rows: each row inflates an ImageView layout and Picasso loads
 * the advertisement's image URL into it, while subclasses implement onItemClick.
 */
package com.allenex.eventicious.ui.schedule.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.schedule.adapter.items.AdvertisementItem;
import com.allenex.openplant1.mercurydevelios.R;
import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.cuttingedge.adapter2recycler.Modules.OnItemClickListener;
import com.squareup.picasso.Picasso;

/**
 * Shows advertisement rows, each its image, and passes a click on a row to onItemClick.
 */
public abstract class AdvertisementModule extends ItemModule<ViewHolder<ImageView>, AdvertisementItem>
        implements OnItemClickListener<AdvertisementItem> {

    @Override
    public ViewHolder<ImageView> onCreateViewHolder(final ViewGroup parent) {
        // The cast requires the layout's root to be an ImageView. Inflating with attachToRoot
        // false applies the parent's layout params and leaves attaching the view to the recycler.
        return new ViewHolder<>((ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_schedule_advertisement, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder<ImageView> holder, final AdvertisementItem item) {
        // Calling into on a recycled view replaces any earlier Picasso request for that view, so a
        // reused holder does not receive the previous row's image.
        Picasso.get().load(item.getAdvertisement().getImageUrl()).into(holder.getView());
    }
}
