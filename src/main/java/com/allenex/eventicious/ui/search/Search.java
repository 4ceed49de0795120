/*
 * Contracts for the attendee search screen. The model searches by query terms, returning matching
 * attendee records; it also updates a contact's favorite flag and tracks opening and selection.
 * The presenter follows an attach, start and detach lifecycle and reacts to query, clear and back
 * input, driving the view contract. A result handler receives the chosen record.
 */
package com.allenex.eventicious.ui.search;

import android.support.v7.widget.RecyclerView;

import com.allenex.eventicious.db.EventDatabase2;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Collection;
import java.util.Iterator;

public interface Search {
    /**
     * Kinds of people a search can target.
     */
    enum Type {
        SPEAKER,
        ATTENDEE,
        CHAT_ATTENDEE
    }

    interface SearchModel {
        Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> search(Collection<String> terms);

        void trackOpened();

        Completable updateContact(EventDatabase2.AttendeeDao.AttendeeRecordView attendee, boolean favorite);

        void trackSelection(EventDatabase2.AttendeeDao.AttendeeRecordView attendee, boolean isFavorite);
    }

    interface SearchViewContract {
        void setText(String text);
        void setClearVisible(boolean visible);
        void hideKeyboard();
        void setAdapter(RecyclerView.Adapter<?> adapter);
        void setPlaceholderText(int resId);
        void setPlaceholderVisibility(boolean visible);
    }

    interface SearchPresenter {
        void attach(SearchViewContract viewContract);
        void detach();
        void onQueryChanged(String inputText);
        void clearQuery();
        boolean onBackPressed();
        void start();
    }

    interface SearchResultHandler {
        void onResultSelected(EventDatabase2.AttendeeDao.AttendeeRecordView resultView);
        boolean onBackPressed();
    }
}
