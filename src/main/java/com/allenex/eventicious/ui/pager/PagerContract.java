/*
 * Groups the interfaces that connect the pager pieces. An event source emits event components. A
 * presenter is driven by the view's lifecycle and clicks. A view is filled by the presenter with
 * tabs and a title. A navigator receives the up, back and search actions from the presenter.
 */
package com.allenex.eventicious.ui.pager;

import com.allenex.eventicious.services.components.EventComponent;

import io.reactivex.Observable;

import java.util.List;

/**
 * MVP contract for the pager.
 */
public interface PagerContract {

    interface EventSource {

        Observable<EventComponent> getEvents();
    }

    interface Presenter {

        void attachView(View2 view);

        void detachView();

        void onNavigationClick();

        boolean onBackPressed();

        void onSearchClicked();
    }

    interface View2 {

        void setTabs(List<Tab> tabs);

        void showTitle(CharSequence title);

        void hideTitle();

        void showTabLayout();

        void hideTabLayout();
    }

    interface Navigator {

        void navigateUp();

        boolean handleBack();

        void openSearch();
    }
}
