package com.allenex.eventicious.ui.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds one list row that is a single view of a known type.
 *
 * @param <V> the row's view type
 */
public class ViewHolder<V extends View> extends RecyclerView.ViewHolder {

    public ViewHolder(V view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public V getView() {
        return (V) itemView;
    }
}
