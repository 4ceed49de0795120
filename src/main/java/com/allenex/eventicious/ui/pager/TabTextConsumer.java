/*
 * Writes each value it receives into a TabLayout tab's text. The value is cast to CharSequence, so
 * any other type fails with ClassCastException.
 */
package com.allenex.eventicious.ui.pager;

import android.support.design.widget.TabLayout;

import io.reactivex.functions.Consumer;

final class TabTextConsumer implements Consumer<Object> {
    private final TabLayout.Tab tab;

    private TabTextConsumer(TabLayout.Tab tab) {
        this.tab = tab;
    }

    static Consumer<Object> create(TabLayout.Tab tab) {
        return new TabTextConsumer(tab);
    }

    @Override
    public void accept(Object o) {
        tab.setText((CharSequence) o);
    }
}
