/*
 * Wraps ProgressButton.hideProgress as an Rx Action, so the quickstart view can run it inside a
 * Completable during its sign-in error transition.
 */
package com.allenex.eventicious.ui.quickstart;

import com.allenex.eventicious.ui.common.widget.ProgressButton;

final class HideProgressAction implements io.reactivex.functions.Action
{
    private final ProgressButton button;

    private HideProgressAction(final ProgressButton button)
    {
        this.button = button;
    }

    static io.reactivex.functions.Action of(final ProgressButton button)
    {
        return new HideProgressAction(button);
    }

    @Override
    public void run()
    {
        button.hideProgress();
    }
}
