/*
 * Provides the details page of the session pager. The tab shows a fixed title from resources, and
 * the page is a SessionInfoView filled from the session data given to the constructor when the
 * view is created.
 */
package com.allenex.eventicious.ui.session.info;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.ui.pager.PagerTabView;
import com.allenex.eventicious.ui.pager.StaticTabTitle;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.session.SessionContract;
import com.allenex.eventicious.ui.session.SessionTab;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * The page with the session's details: its tracks and speakers.
 */
public final class InfoTab extends SessionTab {

    public InfoTab(final SessionContract.SessionDataSource.SessionData data) {
        super(data);
    }

    @Override
    public Type getType() {
        return Type.INFO;
    }

    @Override
    public View createTabView(final Context context, final TabLayout.Tab tab) {
        // The tab view's label comes from the same static title source that getBadgeSource builds
        // below.
        return PagerTabView.install(context, tab, getBadgeSource(context), createTabIndicator(context));
    }

    @Override
    public View createView(final Context context) {
        final SessionInfoView view = new SessionInfoView(context);
        // The view is filled once, at creation, from the data this tab holds.
        view.show(sessionData.session);
        return view;
    }

    @Override
    public Tab.BadgeSource getBadgeSource(final Context context) {
        // The title is fixed; it carries no count.
        return new StaticTabTitle(context.getString(R.string.session_tab_info));
    }
}
