/*
 * Adapts the editor view's showRows into an RxJava Consumer, so each new list of rows can be
 * subscribed straight to the view. Every emitted list is handed over as it is.
 */
package com.allenex.eventicious.ui.profile.edit;

import com.cuttingedge.adapter2recycler.RecyclerItem;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Shows each list of editor rows in the view it was created with.
 */
final class ViewRowsConsumer implements Consumer<List<RecyclerItem>> {

    private final EditProfileContract.EditProfileView view;

    private ViewRowsConsumer(EditProfileContract.EditProfileView view) {
        this.view = view;
    }

    static Consumer<List<RecyclerItem>> create(EditProfileContract.EditProfileView view) {
        return new ViewRowsConsumer(view);
    }

    @Override
    public void accept(List<RecyclerItem> rows) {
        view.showRows(rows);
    }
}
