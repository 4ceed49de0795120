package com.allenex.eventicious.ui.quickstart;

import com.allenex.eventicious.ui.common.widget.ProgressButton;

import io.reactivex.functions.Action;

/**
 * Wraps showProgress as an action, so the view can queue it in the SIGNING_IN list next to its
 * other steps; the counterpart of HideProgressAction.
 */
final class ShowProgressAction implements Action
{
    private final ProgressButton button;

    private ShowProgressAction(final ProgressButton button)
    {
        this.button = button;
    }

    static Action of(final ProgressButton button)
    {
        return new ShowProgressAction(button);
    }

    @Override
    public void run()
    {
        button.showProgress();
    }
}
