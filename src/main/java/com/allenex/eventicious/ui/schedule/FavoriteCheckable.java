package com.allenex.eventicious.ui.schedule;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.ui.common.listeners.CheckedListener;

/**
 * A row whose favourite box reports the user's checks.
 */
public interface FavoriteCheckable {

    void setOnFavoriteChangeListener(CheckedListener<Session> listener);
}
