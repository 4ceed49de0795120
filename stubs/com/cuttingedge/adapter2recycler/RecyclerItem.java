/*
 * Small working replacement for the adapter2recycler recycler-adapter library
 * (com.cuttingedge.adapter2recycler), which no package registry serves. It holds only the members
 * the app calls; the class and member names are read from how the app uses them.
 */
package com.cuttingedge.adapter2recycler;

/**
 * An item of a ModularAdapter's list. The module that shows an item is picked by the item's class.
 */
public interface RecyclerItem {

    /**
     * Whether a divider may be drawn below the item's row; items that never want one say false.
     */
    default boolean hasDivider() {
        return true;
    }
}
