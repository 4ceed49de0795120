package com.allenex.eventicious.ui.auth;

/**
 * AuthToolbarPresenter under the name some auth screens build it by.
 */
public final class ToolbarPresenter extends AuthToolbarPresenter {

    public ToolbarPresenter(AuthToolbarContract.Model model) {
        super(model);
    }
}
