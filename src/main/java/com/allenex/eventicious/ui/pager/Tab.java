/*
 * Describes one pager tab. A tab makes both its view in the tab strip and its page view, and gives
 * a badge stream for a context. BadgeView and TabPresenter separate how a tab's badge is shown
 * from the logic that drives it. The two empty sources are defaults that emit nothing and complete
 * at once.
 */
package com.allenex.eventicious.ui.pager;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import io.reactivex.Observable;

/**
 * Tab in the pager.
 */
public interface Tab {

    BadgeSource EMPTY_BADGE_SOURCE = () -> Observable.empty();

    TitleSource EMPTY_TITLE_SOURCE = () -> Observable.empty();

    View createTabView(Context context, TabLayout.Tab tab);

    View createView(Context context);

    BadgeSource getBadgeSource(Context context);

    interface BadgeSource {

        Observable<CharSequence> getBadge();
    }

    interface BadgeView {

        void setBadgeValue(CharSequence badgeValue);

        CharSequence getBadgeValue();

        void showBadge();

        void hideBadge();

        boolean isSelected();
    }

    interface TabPresenter {

        void attachView(BadgeView view);

        void detachView();

        void onSelectedChanged(boolean selected);

        void onTabSelected(TabLayout.Tab tab);
    }

    interface TitleSource {

        Observable<CharSequence> getTitle();
    }
}
