package com.allenex.eventicious.ui.pager;

import android.content.Context;

/**
 * Defines set of suppliers for the tab sources.
 */
public abstract class TabSources {

    /**
     * The tab and context are ignored: the shared empty sources are always returned.
     */
    public static Tab.BadgeSource getBadgeSource(Tab tab, Context context) {
        return Tab.EMPTY_BADGE_SOURCE;
    }

    public static Tab.TitleSource getTitleSource(Tab tab, Context context) {
        return Tab.EMPTY_TITLE_SOURCE;
    }

    public static void warmUp() {
        // Reads the badge source constant so that the Tab interface gets initialized.
        Tab.EMPTY_BADGE_SOURCE.getClass();
    }
}
