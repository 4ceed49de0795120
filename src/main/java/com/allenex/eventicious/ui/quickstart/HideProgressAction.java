package com.allenex.eventicious.ui.quickstart;

import com.allenex.eventicious.ui.common.widget.ProgressButton;

/**
 * Wraps hideProgress as an action, so the view can queue it in the SIGN_IN_ERROR list next to its
 * other steps.
 */
final class HideProgressAction implements io.reactivex.b.a
{
    private final ProgressButton button;

    private HideProgressAction(final ProgressButton button)
    {
        this.button = button;
    }

    static io.reactivex.b.a of(final ProgressButton button)
    {
        return new HideProgressAction(button);
    }

    @Override
    public void a()
    {
        button.hideProgress();
    }
}
