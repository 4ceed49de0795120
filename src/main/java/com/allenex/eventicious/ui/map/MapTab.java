/*
 * Base for the map screen's pager tabs, each holding a tab id and reporting a Type through its
 * subclass. Badge and title sources come from TabSources. createTabView joins them in a
 * TabBadgePresenter, marks the tab selected, and installs a PagerTabView as the tab's custom view.
 * Equality and hash use the class and getType only.
 */
package com.allenex.eventicious.ui.map;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.ui.pager.PagerTabView;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.pager.TabBadgePresenter;
import com.allenex.eventicious.ui.pager.TabSources;

import java.util.Objects;

public abstract class MapTab implements Tab {

    //region Nested types
    public enum Type {
        GLOBAL, INDOOR
    }
    //endregion

    //region Fields
    private final String tabId;
    //endregion

    //region Initialization
    static {
        // Runs once, when the class is first loaded, so TabSources is warmed up before any map tab
        // asks it for sources.
        TabSources.warmUp();
    }

    public MapTab(String tabId) {
        this.tabId = tabId;
    }
    //endregion

    //region Properties

    public String getTabId() {
        return tabId;
    }

    public abstract Type getType();

    @Override
    public BadgeSource getBadgeSource(Context context) {
        return TabSources.getBadgeSource(this, context);
    }

    public TitleSource createTabPresenter(Context context) {
        return TabSources.getTitleSource(this, context);
    }

    @Override
    public View createTabView(Context context, TabLayout.Tab tab) {
        final TabPresenter presenter = new TabBadgePresenter(getBadgeSource(context), createTabPresenter(context));
        // The presenter is told the tab is selected as soon as it is created, before its view
        // exists.
        presenter.onTabSelected(tab);

        final PagerTabView view = new PagerTabView(context);
        view.setPresenter(presenter);

        // The view is both set on the TabLayout tab and returned, so the caller receives the same
        // instance the tab displays.
        tab.setCustomView(view);
        return view;
    }

    //endregion

    //region Object
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MapTab mapTab = (MapTab) o;
        // tabId is ignored, so two tabs of the same subclass and type are equal even when built
        // for different routes.
        return Objects.equals(getType(), mapTab.getType());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType());
    }
    //endregion
}
