package com.allenex.eventicious.ui.pager;

import android.support.design.widget.TabLayout;
import android.text.TextUtils;

import com.allenex.eventicious.ui.pager.TabContract.BadgeSource;
import com.allenex.eventicious.ui.pager.TabContract.BadgeView;
import com.allenex.eventicious.ui.pager.TabContract.TabPresenter;
import com.allenex.eventicious.ui.pager.TabContract.TitleSource;

import io.reactivex.b.g;
import io.reactivex.internal.functions.Functions;

/**
 * Обеспечивает обновление значка на вкладке
 */
public class TabBadgePresenter implements TabPresenter {
    /**
     * titleSource supplies the tab text in onTabSelected; badgeSource supplies the badge value in
     * attachView.
     */
    private final BadgeSource titleSource;
    private final TitleSource badgeSource;
    private final io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();

    private BadgeView tabView;

    public TabBadgePresenter(BadgeSource titleSource, TitleSource badgeSource) {
        this.titleSource = titleSource;
        this.badgeSource = badgeSource;
    }

    @Override
    public void attachView(BadgeView tabView) {
        this.tabView = tabView;

        // Badge updates are held in disposables, so detachView ends them.
        disposables.a(badgeSource.getTitle()
                .b(io.reactivex.f.a.b())
                .a(io.reactivex.a.b.a.a())
                .a((g<CharSequence>) this::updateBadge, Functions.b()));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        disposables.a(titleSource.getBadge()
                .a(TabTextConsumer.create(tab), Functions.b()));
    }

    @Override
    public void detachView() {
        tabView = null;
        disposables.dispose();
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        if (tabView == null) return;

        // A selected tab never shows a badge. Its value is cleared so it does not come back when
        // another tab is selected.
        if (tabView.isSelected()) {
            tabView.setBadgeValue(null);
            tabView.hideBadge();
        } else if (!TextUtils.isEmpty(tabView.getBadgeValue())) {
            tabView.showBadge();
        }
    }

    private void updateBadge(CharSequence badge) {
        // Updates that arrive while the tab is selected are dropped, not stored.
        if (tabView == null || tabView.isSelected()) return;

        if (!TextUtils.isEmpty(badge)) {
            tabView.setBadgeValue(badge);
            tabView.showBadge();
        } else {
            tabView.setBadgeValue(null);
            tabView.hideBadge();
        }
    }
}
