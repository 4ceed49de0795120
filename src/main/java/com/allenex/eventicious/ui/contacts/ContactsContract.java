/*
 * Declares the contracts of the contacts screen: the model that queries attendees and name indexes
 * and changes favorites, the screen that the view implements, and the presenter that attaches to
 * the screen and drives it.
 */
package com.allenex.eventicious.ui.contacts;

import android.support.v7.widget.RecyclerView;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.ui.common.view.PlaceholderView;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Iterator;

public interface ContactsContract {

	interface ItemClickListener {
		void onItemClick(EventDatabase2.AttendeeDao.AttendeeRecordView data);
	}

	interface ContactsModel {
		String getEventId();

		Completable setFavorite(EventDatabase2.AttendeeDao.AttendeeRecordView item, boolean isFavorite);

		Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> queryContacts();

		/**
		 * The adapter sorts these letters before building alphabet sections, so they may arrive in
		 * any order.
		 */
		Observable<String> queryNameIndexes();

		Analytics getEvent();
	}

	interface ContactsScreen {
		void setAdapter(RecyclerView.Adapter adapter);

		void setPlaceholder(PlaceholderView.PlaceholderViewBuilder builder);

		void showPlaceholder();

		void hidePlaceholder();

		void restoreScrollState();
	}

	interface ContactsPresenter {
		String getScreenName();

		void onViewShown();

		void attach(final ContactsScreen screen);

		void detach();
	}
}
