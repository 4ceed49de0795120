/*
 * Parcelable screen key of the speakers screen. createView builds a PagerView with a search menu
 * and wires a SpeakersPresenter to an event source filtered by the query and to a navigator that
 * opens searches with this key. The query is the only state: the parcel methods write and read it
 * as one string, and it alone decides equality.
 */
package com.allenex.eventicious.ui.attendees;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.pager.FilteredEventSource;
import com.allenex.eventicious.ui.pager.PagerView;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.Objects;

/**
 * Screen key of a speakers component, by its subtitle: the pager of its speakers and the favourite
 * ones, whose toolbar search finds speakers. Keys with equal queries are equal.
 */
public final class SpeakersKey implements Parcelable, ScreenKey {

    public static final Parcelable.Creator<SpeakersKey> CREATOR = new Parcelable.Creator<SpeakersKey>() {

        @Override
        public SpeakersKey createFromParcel(final Parcel source) {
            // Reads the single string that writeToParcel writes; the two must stay in step.
            return new SpeakersKey(source.readString());
        }

        @Override
        public SpeakersKey[] newArray(final int size) {
            return new SpeakersKey[size];
        }
    };

    private final String query;

    public SpeakersKey(final String query) {
        this.query = query;
    }

    @Override
    public View createView(final Context context) {
        final PagerView pagerView = new PagerView(context);
        pagerView.inflateMenu(R.menu.m_search);
        // The navigator gets this key as the parent of the searches it opens; AttendeeSearchKey
        // checks for a SpeakersKey parent to search speakers instead of attendees.
        pagerView.setPresenter(new SpeakersPresenter(context,
                new FilteredEventSource(App.get(context).getComponent().getServicesComponent().getEventManager(), query),
                new AttendeeSearchNavigator(context, this)));
        return pagerView;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Objects.equals makes two keys with null queries equal instead of throwing.
        return Objects.equals(query, ((SpeakersKey) o).query);
    }

    @Override
    public int hashCode() {
        // Hashes only the query, matching equals; a null query hashes without error.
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
