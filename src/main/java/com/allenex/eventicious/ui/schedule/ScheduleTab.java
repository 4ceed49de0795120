/*
 * Base schedule tab that holds its event component and installs its tab view with the badge source
 * as the content and an empty title source.
 */
package com.allenex.eventicious.ui.schedule;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.ui.pager.PagerTabView;
import com.allenex.eventicious.ui.pager.Tab;

/**
 * A tab of an event's schedule component. Its title comes from createTitle, or from
 * createBadgeSource where a subclass gives that instead.
 */
public abstract class ScheduleTab implements Tab {
    private final EventComponent eventComponent;

    protected ScheduleTab(final EventComponent eventComponent) {
        this.eventComponent = eventComponent;
    }

    public EventComponent getEventComponent() {
        return eventComponent;
    }

    @Override
    public View createTabView(final Context context, final TabLayout.Tab tab) {
        // The title slot always gets Tab.EMPTY_TITLE_SOURCE, so anything the tab shows comes
        // through the badge source.
        return PagerTabView.install(context, tab, getBadgeSource(context), Tab.EMPTY_TITLE_SOURCE);
    }

    @Override
    public BadgeSource getBadgeSource(final Context context) {
        // Delegates to createBadgeSource, which falls back to createTitle. Overriding either one
        // changes what the tab shows; with neither overridden, the result is EMPTY_BADGE_SOURCE.
        return createBadgeSource(context);
    }

    public BadgeSource createBadgeSource(final Context context) {
        return createTitle(context);
    }

    public BadgeSource createTitle(final Context context) {
        return Tab.EMPTY_BADGE_SOURCE;
    }
}
