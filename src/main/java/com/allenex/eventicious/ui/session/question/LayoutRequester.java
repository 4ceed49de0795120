/*
 * Wraps an EditText in a Runnable whose run asks that view to lay itself out again, for posting
 * later.
 */
package com.allenex.eventicious.ui.session.question;

import android.widget.EditText;

final class LayoutRequester implements Runnable {
    private final EditText view;

    private LayoutRequester(final EditText view) {
        this.view = view;
    }

    static Runnable create(final EditText view) {
        return new LayoutRequester(view);
    }

    @Override
    public void run() {
        view.requestLayout();
    }
}
