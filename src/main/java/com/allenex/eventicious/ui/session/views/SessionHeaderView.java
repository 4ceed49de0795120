package com.allenex.eventicious.ui.session.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionLocation;
import com.allenex.eventicious.ui.map.location.LocationMapKey;
import com.allenex.eventicious.ui.session.SessionTab;
import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Header of the session screen in its app bar: the session's title, time and place above the tab
 * strip of the session's pages. A tap on the place opens the map of its first location that has
 * one.
 */
public final class SessionHeaderView extends LinearLayout {

    private final TextView titleView;
    private final TextView timeView;
    private final TextView placeView;
    private final TabLayout tabLayout;

    private TabLayout.OnTabSelectedListener tabSelectionListener;

    public SessionHeaderView(final Context context) {
        this(context, null);
    }

    public SessionHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        inflate(context, R.layout.v_session_header, this);

        titleView = findViewById(R.id.session_header_title);
        timeView = findViewById(R.id.session_header_time);
        placeView = findViewById(R.id.session_header_place);
        tabLayout = findViewById(R.id.session_header_tab_layout);
    }

    /**
     * The tab strip follows the pages of the pager and selects them.
     */
    public void setViewPager(final ViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);
    }

    public void show(final Session session) {
        titleView.setText(session.getTitle());

        final String time = session.getDate() != null
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(session.getDate())
                : null;
        setText(timeView, time);

        final List<String> places = new ArrayList<>();
        SessionLocation mapped = null;
        if (session.getLocations() != null) {
            for (final SessionLocation location : session.getLocations()) {
                places.add(location.getName());
                mapped = mapped == null && location.getMapUrl() != null ? location : mapped;
            }
        }
        setText(placeView, TextUtils.join(", ", places));
        final SessionLocation map = mapped;
        placeView.setOnClickListener(map == null ? null
                : v -> Flow.get(getContext()).set(new LocationMapKey(map.getId(), map.getMapUrl())));
    }

    /**
     * Gives each tab its view and, on the first load, selects the info tab.
     */
    public void showTabs(final List<SessionTab> tabs, final int infoTabIndex, final boolean initialLoad) {
        tabLayout.setVisibility(VISIBLE);

        for (int i = 0; i < tabLayout.getTabCount() && i < tabs.size(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null && tab.getCustomView() == null) {
                tabs.get(i).createTabView(getContext(), tab);
            }
        }

        if (initialLoad) {
            final TabLayout.Tab infoTab = tabLayout.getTabAt(infoTabIndex);
            if (infoTab != null) {
                infoTab.select();
            }
        }
    }

    public void hideTabLayout() {
        tabLayout.setVisibility(GONE);
    }

    /**
     * Replaces the listener set before, so each selection is reported once.
     */
    public void setTabSelectionListener(final TabLayout.OnTabSelectedListener listener) {
        if (tabSelectionListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectionListener);
        }

        tabSelectionListener = listener;
        tabLayout.addOnTabSelectedListener(listener);
    }

    /**
     * How far the header scrolls away: 0 down to the toolbar, 1 down to the toolbar and the tab
     * strip, which then stays in sight.
     */
    public void setScrollBehaviour(final int behaviour) {
        int minHeight = getResources().getDimensionPixelSize(R.dimen.session_toolbar_height);
        if (behaviour == 1) {
            minHeight += getResources().getDimensionPixelSize(R.dimen.session_tabs_height);
        }
        setMinimumHeight(minHeight);

        final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                              | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        setLayoutParams(params);
    }

    private static void setText(final TextView view, final CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
