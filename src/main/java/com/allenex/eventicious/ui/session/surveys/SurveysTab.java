package com.allenex.eventicious.ui.session.surveys;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.ui.pager.PagerTabView;
import com.allenex.eventicious.ui.pager.StaticTabTitle;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.session.SessionContract;
import com.allenex.eventicious.ui.session.SessionTab;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * The page of the session's polls; SessionDataLoader adds it only when the session has some.
 */
public final class SurveysTab extends SessionTab {

    public SurveysTab(final SessionContract.SessionDataSource.SessionData data) {
        super(data);
    }

    @Override
    public Type getType() {
        return Type.SURVEYS;
    }

    @Override
    public View createTabView(final Context context, final TabLayout.Tab tab) {
        return PagerTabView.install(context, tab, getBadgeSource(context), createTabIndicator(context));
    }

    /**
     * The app has no renderer for the polls' stored data, so the page names what it holds.
     */
    @Override
    public View createView(final Context context) {
        final TextView view = new TextView(context);
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.space_16);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setText(R.string.session_surveys_title);
        return view;
    }

    @Override
    public Tab.BadgeSource getBadgeSource(final Context context) {
        return new StaticTabTitle(context.getString(R.string.session_tab_surveys));
    }
}
