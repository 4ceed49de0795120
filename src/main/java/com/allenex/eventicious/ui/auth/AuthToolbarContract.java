package com.allenex.eventicious.ui.auth;

import io.reactivex.Observable;

/**
 * The toolbar of the auth screens: the event's menu color, an up arrow on the steps after the
 * first, and an exit item where there is an events list to exit to. The skip and exit items are
 * handled by the screen that holds the toolbar.
 */
public interface AuthToolbarContract {

    interface View {

        void setPresenter(Presenter presenter);

        void setColor(int color);

        void setUpShown(boolean shown);

        void setExitShown(boolean shown);
    }

    /**
     * View under the name some auth screens hand it out by.
     */
    interface Toolbar {

        interface ToolbarProvider extends View {
        }
    }

    interface Presenter {

        void attachView(View view);

        void detachView();
    }

    interface Model {

        Observable<Integer> observeColor();

        boolean isUpShown();

        boolean isExitShown();
    }
}
