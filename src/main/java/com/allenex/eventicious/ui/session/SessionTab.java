/*
 * Base type of the session screen's tabs: each tab holds the shared SessionData, reports a Type,
 * and gets its badge and title sources from TabSources.
 */
package com.allenex.eventicious.ui.session;

import android.content.Context;

import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.pager.TabSources;

import java.util.Objects;

public abstract class SessionTab implements Tab {

    static {
        // Runs once when the class is first initialized, before any tab is created.
        TabSources.warmUp();
    }

    public enum Type {
        INFO,
        SURVEYS,
        QUESTIONS
    }

    /**
     * The object the loader built and shares with the other tabs of the same load.
     */
    protected final SessionContract.SessionDataSource.SessionData sessionData;

    public SessionTab(SessionContract.SessionDataSource.SessionData data) {
        this.sessionData = data;
    }

    /**
     * Tabs are equal when they have the same class and type, whatever data they hold; hashCode
     * uses the type alone, which agrees with this.
     */
    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SessionTab that = (SessionTab) o;
        return Objects.equals(this.getType(), that.getType());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType());
    }

    public abstract Type getType();

    @Override
    public BadgeSource getBadgeSource(final Context context) {
        return TabSources.getBadgeSource(this, context);
    }

    public TitleSource createTabIndicator(final Context context) {
        return TabSources.getTitleSource(this, context);
    }
}
