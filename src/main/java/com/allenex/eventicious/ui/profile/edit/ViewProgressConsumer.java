/*
 * Adapts the editor view's setProgress into an RxJava Consumer, so a stream of completeness
 * percentages can be subscribed straight to the view. Instances are built only through create.
 */
package com.allenex.eventicious.ui.profile.edit;

import io.reactivex.functions.Consumer;

/**
 * Shows each completeness percentage in the view it was created with.
 */
final class ViewProgressConsumer implements Consumer<Integer> {

    private final EditProfileContract.EditProfileView view;

    private ViewProgressConsumer(EditProfileContract.EditProfileView view) {
        this.view = view;
    }

    static Consumer<Integer> create(EditProfileContract.EditProfileView view) {
        return new ViewProgressConsumer(view);
    }

    @Override
    public void accept(Integer percent) {
        view.setProgress(percent);
    }
}
