/*
 * Small working replacement for the adapter2recyclerx recycler-adapter library
 * (com.minyushov.android.adapter2recyclerx), which no package registry serves. It holds only the
 * members the app calls; the class and member names are read from how the app uses them.
 */
package com.minyushov.android.adapter2recyclerx;

/**
 * An item of a ModularAdapter's list, which tells DiffUtil whether another item stands for the
 * same entry and whether it shows the same content. It is also an item of the adapter2recycler
 * adapters, so their modules can show it.
 *
 * @param <T> the item type compared with
 */
public interface RecyclerItem<T extends RecyclerItem> extends com.cuttingedge.adapter2recycler.RecyclerItem {

    boolean areItemsTheSame(T other);

    boolean areContentsTheSame(T other);

    /**
     * What changed from the other item, handed to the adapter's partial bind; null for a full bind.
     */
    default Object getChangePayload(T other) {
        return null;
    }

    /**
     * The default bodies of the interface's methods, for implementors that spell them out.
     */
    final class DefaultImpls {
        private DefaultImpls() {
        }

        /**
         * True, as in adapter2recycler.
         */
        public static boolean hasDivider(RecyclerItem<?> item) {
            return true;
        }

        public static Object getChangePayload(RecyclerItem<?> item, Object other) {
            return null;
        }
    }
}
