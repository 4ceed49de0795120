/*
 * A pager navigator whose search action moves Flow to an AttendeeSearchKey that wraps the screen
 * key given at construction.
 */
package com.allenex.eventicious.ui.attendees;

import android.content.Context;

import com.allenex.eventicious.ui.attendees.search.AttendeeSearchKey;
import com.allenex.eventicious.ui.pager.DefaultNavigator;

import flow.Flow;

final class AttendeeSearchNavigator extends DefaultNavigator {

    private final Object key;

    AttendeeSearchNavigator(final Context context, final Object key) {
        super(context);

        this.key = key;
    }

    @Override
    public void openSearch() {
        Flow.get(context)
                .set(new AttendeeSearchKey(key));
    }
}
