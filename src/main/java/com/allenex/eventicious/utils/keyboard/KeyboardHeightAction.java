package com.allenex.eventicious.utils.keyboard;

import android.view.View;

import io.reactivex.functions.Consumer;

/**
 * Keeps a view's content above the soft keyboard: its bottom padding follows the keyboard height.
 */
public final class KeyboardHeightAction implements Consumer<Integer> {
    private final View view;
    private final int paddingBottom;

    public KeyboardHeightAction(View view) {
        this.view = view;
        // The padding the view had before any keyboard showed, kept under the keyboard's height.
        this.paddingBottom = view.getPaddingBottom();
    }

    @Override
    public void accept(Integer height) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom + height);
    }
}
