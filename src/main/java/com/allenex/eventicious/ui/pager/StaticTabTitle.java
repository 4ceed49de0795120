/*
 * Supplies a fixed tab title as a badge source: getBadge emits the constructor's title once and
 * then completes.
 */
package com.allenex.eventicious.ui.pager;

import com.allenex.eventicious.ui.pager.Tab.BadgeSource;

import io.reactivex.Observable;

/**
 * Предоставляет постоянный заголовок вкладки
 */
public class StaticTabTitle implements BadgeSource {
    private final CharSequence title;

    public StaticTabTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public Observable<CharSequence> getBadge() {
        return Observable.just(title);
    }
}
