/*
 * Groups the contracts of the session screen: a presenter loads SessionData from a data source,
 * pushes it to a display and passes back presses to a separate handler.
 */
package com.allenex.eventicious.ui.session;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.db.entities.Session;

import java.util.List;

public interface SessionContract {

    interface SessionDisplay {

        void showTabs(List<SessionTab> tabs, int initialTabIndex);

        void showSession(Session session);

        void showFavoriteButton(boolean isFavorite);
    }

    interface BackPressHandler {

        /**
         * If back press has been handled, return true, otherwise return false.
         *
         * @return true, if back press has been handled. False, otherwise.
         */
        boolean onBackPressed();
    }

    /**
     * attach starts the presenter's work with a display and detach ends it; setFavorite and
     * onTabSelected arrive from the display between the two.
     */
    interface SessionPresenterContract {

        void attach(SessionDisplay view);

        void detach();

        void setFavorite(boolean isFavorite);

        void onTabSelected(SessionTab.Type type);

        boolean onBackPressed();
    }

    interface SessionDataSource {

        io.reactivex.Observable<SessionData> loadSession();

        void trackTab(SessionTab.Type type, String sessionName);

        /**
         * A mutable holder whose public fields the data source fills in; the tabs are built with
         * this same object and read the session and settings from it.
         */
        final class SessionData {
            public Session session;
            public List<SessionTab> tabs;
            public EventSettings settings;
        }
    }
}
