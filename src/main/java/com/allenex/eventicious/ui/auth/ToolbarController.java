package com.allenex.eventicious.ui.auth;

/**
 * AuthToolbarPresenter under the name some auth screens build it by.
 */
public final class ToolbarController extends AuthToolbarPresenter {

    public ToolbarController(AuthToolbarContract.Model model) {
        super(model);
    }
}
