/*
 * Flow screen key for the attendees pager, identified only by an optional query string. createView
 * builds a PagerView with a search menu and hands it a presenter that reads events filtered by
 * that query. Search navigation wraps this key so that it can be passed to the search screen.
 */
package com.allenex.eventicious.ui.attendees;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.pager.FilteredEventSource;
import com.allenex.eventicious.ui.pager.PagerContract;
import com.allenex.eventicious.ui.pager.PagerPresenter;
import com.allenex.eventicious.ui.pager.PagerView;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.Objects;

public final class AttendeesKey implements Parcelable, ScreenKey {
    //region Parcelable Creator

    public static final Parcelable.Creator<AttendeesKey> CREATOR = new Parcelable.Creator<AttendeesKey>() {

        @Override
        public AttendeesKey createFromParcel(final Parcel source) {
            return new AttendeesKey(source);
        }

        @Override
        public AttendeesKey[] newArray(final int size) {
            return new AttendeesKey[size];
        }
    };

    //endregion

    private final String query;

    /**
     * The query may be null: writeString and Objects.equals both accept null, so a null query
     * round-trips and compares correctly.
     */
    public AttendeesKey(final String query) {
        this.query = query;
    }

    /**
     * Reads the single string written by writeToParcel; if another field is added, both methods
     * must read and write it in the same order.
     */
    private AttendeesKey(final Parcel source) {
        query = source.readString();
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();
        final EventServices.EventManager eventManager = appComponent.getServicesComponent().getEventManager();

        // The query is passed to FilteredEventSource, so two keys with different queries show
        // different event sets.
        final PagerContract.EventSource eventSource = new FilteredEventSource(eventManager, query);
        // This key is handed to the navigator so that the search screen can carry it as the screen
        // it came from.
        final PagerContract.Navigator attendeesNavigator = new AttendeeSearchNavigator(context, this);
        final PagerPresenter attendeesPresenter = new AttendeesPresenter(context, eventSource, attendeesNavigator);

        final PagerView pagerView = new PagerView(context);

        pagerView.inflateMenu(R.menu.m_search);
        pagerView.setPresenter(attendeesPresenter);

        return pagerView;
    }

    /**
     * Equality and hashCode depend on the query alone, so two keys with the same query count as
     * the same screen, for example AttendeesKey("x") equals another AttendeesKey("x").
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AttendeesKey that = (AttendeesKey) o;
        return Objects.equals(query, that.query);
    }

    @Override
    public int hashCode() {
        return Objects.hash(query);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(query);
    }
}
