/*
 * Small working replacement for the adapter2recyclerx recycler-adapter library
 * (com.minyushov.android.adapter2recyclerx), which no package registry serves. It holds only the
 * members the app calls; the class and member names are read from how the app uses them.
 */
package com.minyushov.android.adapter2recyclerx;

/**
 * An empty row of a fixed height, given as a dimension resource.
 */
public class SpaceItem implements RecyclerItem<SpaceItem> {
    final int heightRes;

    public SpaceItem(int heightRes) {
        this.heightRes = heightRes;
    }

    /**
     * The dimension resource of the row's height.
     */
    public int getHeightRes() {
        return heightRes;
    }

    @Override
    public boolean areItemsTheSame(SpaceItem other) {
        return heightRes == other.heightRes;
    }

    @Override
    public boolean areContentsTheSame(SpaceItem other) {
        return true;
    }
}
