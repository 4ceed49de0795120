/*
 * Keeps a tab's badge and text in step with two reactive sources. After attachView, values from
 * badgeSource arrive on the main thread at updateBadge, which shows non-empty values and hides
 * empty ones while the tab is not selected. onSelectedChanged clears the badge once the tab is
 * selected. onTabSelected subscribes titleSource to write the tab's text and replaces any earlier
 * such subscription. detachView drops the view and disposes every subscription held in
 * disposables.
 */
package com.allenex.eventicious.ui.pager;

import android.support.design.widget.TabLayout;
import android.text.TextUtils;

import com.allenex.eventicious.ui.pager.Tab.BadgeSource;
import com.allenex.eventicious.ui.pager.Tab.BadgeView;
import com.allenex.eventicious.ui.pager.Tab.TabPresenter;
import com.allenex.eventicious.ui.pager.Tab.TitleSource;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * Обеспечивает обновление значка на вкладке
 */
public class TabBadgePresenter implements TabPresenter {
    private final BadgeSource titleSource;
    private final TitleSource badgeSource;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private BadgeView tabView;
    private io.reactivex.disposables.Disposable titleDisposable;

    public TabBadgePresenter(BadgeSource titleSource, TitleSource badgeSource) {
        this.titleSource = titleSource;
        this.badgeSource = badgeSource;
    }

    @Override
    public void attachView(BadgeView tabView) {
        this.tabView = tabView;

        // Errors from the source go to the empty consumer, so a failed stream just stops updating
        // the badge without any report.
        disposables.add(badgeSource.getTitle()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<CharSequence>) this::updateBadge, Functions.emptyConsumer()));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // CompositeDisposable.remove also disposes the earlier title subscription, so repeated
        // selections leave only one subscription writing the tab text.
        if (titleDisposable != null) disposables.remove(titleDisposable);
        titleDisposable = titleSource.getBadge()
                .subscribe(TabTextConsumer.create(tab), Functions.emptyConsumer());
        disposables.add(titleDisposable);
    }

    @Override
    public void detachView() {
        tabView = null;
        disposables.clear();
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        if (tabView == null) return;

        // Selection is read from the view rather than the parameter. A selected tab loses its
        // stored value, so after deselection a badge appears again only if a new value has
        // arrived.
        if (tabView.isSelected()) {
            tabView.setBadgeValue(null);
            tabView.hideBadge();
        } else if (!TextUtils.isEmpty(tabView.getBadgeValue())) {
            tabView.showBadge();
        }
    }

    private void updateBadge(CharSequence badge) {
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
