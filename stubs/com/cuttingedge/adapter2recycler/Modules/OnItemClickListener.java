/*
 * Small working replacement for the adapter2recycler recycler-adapter library
 * (com.cuttingedge.adapter2recycler), which no package registry serves. It holds only the members
 * the app calls; the class and member names are read from how the app uses them.
 */
package com.cuttingedge.adapter2recycler.Modules;

/**
 * Implemented by an ItemModule whose rows are clickable: a click on a row passes its item here.
 *
 * @param <I> the item class the module shows
 */
public interface OnItemClickListener<I> {

    void onItemClick(I item);
}
