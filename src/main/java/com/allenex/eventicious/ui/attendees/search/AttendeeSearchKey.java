/*
 * Search screen key that carries the key of the screen it was opened from and picks what to search
 * by that key's type. A SpeakersKey parent gives the speaker role, the speaker search type and the
 * speaker empty text; any other parent gives the attendee ones. createView builds a
 * SearchResultsSource from the app's services and database and a SearchView whose SearchFacade
 * pushes a ContactKey when a result is chosen. The parent key is the only state written to a
 * parcel.
 */
package com.allenex.eventicious.ui.attendees.search;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.attendees.SpeakersKey;
import com.allenex.eventicious.ui.contact.ContactKey;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.ui.search.Search;
import com.allenex.eventicious.ui.search.SearchFacade;
import com.allenex.eventicious.ui.search.SearchResultsSource;
import com.allenex.eventicious.ui.search.SearchScreen;
import com.allenex.eventicious.ui.search.SearchView;
import com.allenex.eventicious.utils.DeviceUtils;
import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;

/**
 * The attendee search opened from an attendee screen, which is its parent key; opened from a
 * speakers screen it searches the speakers. A chosen result opens the attendee's contact screen.
 */
public final class AttendeeSearchKey extends SearchScreen implements Parcelable {

    public static final Parcelable.Creator<AttendeeSearchKey> CREATOR = new Parcelable.Creator<AttendeeSearchKey>() {

        @Override
        public AttendeeSearchKey createFromParcel(final Parcel source) {
            // Passes this class's loader so the parent key's class can be found while
            // unparcelling; the parent rebuilds itself through its own creator, for example a
            // SpeakersKey with its query.
            return new AttendeeSearchKey(source.readParcelable(AttendeeSearchKey.class.getClassLoader()));
        }

        @Override
        public AttendeeSearchKey[] newArray(final int size) {
            return new AttendeeSearchKey[size];
        }
    };

    /**
     * @param key the key of the screen the search is opened from; a Parcelable
     */
    public AttendeeSearchKey(final Object key) {
        // SearchScreen keeps the parent; createView and writeToParcel read it back as key.
        super(key);
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();
        final EventServices.ServicesProvider services = appComponent.getServicesComponent();

        // Only a SpeakersKey parent selects speakers; a null parent fails instanceof and searches
        // attendees.
        final boolean speakers = key instanceof SpeakersKey;
        final Search.SearchModel model = new SearchResultsSource(speakers ? Attendee.Role.SPEAKER : Attendee.Role.ATTENDEE,
                speakers ? Search.Type.SPEAKER : Search.Type.ATTENDEE,
                services.getEventManager(), services.favoritesActions(),
                appComponent.getDatabase().attendeeDao(), appComponent.getDatabase().eventDao(),
                appComponent.getAnalyticsComponent(), DeviceUtils.getDeviceId(context));

        final SearchView view = new SearchView(context);
        view.setPresenter(new SearchFacade(model, new Search.SearchResultHandler() {
            @Override
            public void onResultSelected(final EventDatabase2.AttendeeDao.AttendeeRecordView result) {
                // Builds the contact key the same way the list tabs do, from the chosen result's
                // ids and formatted name, with the source taken from the parent type.
                Flow.get(view).set(new ContactKey(result.getEventId(), result.getUserId(),
                        ContactFormatter.formatName(result.getFirstName(), result.getLastName()),
                        speakers ? ContactKey.Source.SPEAKER : ContactKey.Source.ATTENDEE));
            }

            @Override
            public boolean onBackPressed() {
                return false;
            }
        }, speakers ? R.string.speakers_search_empty : R.string.attendees_search_empty));
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes only the parent, matching the single readParcelable in CREATOR; a parent that is
        // not Parcelable makes this cast throw ClassCastException.
        dest.writeParcelable((Parcelable) key, flags);
    }
}
