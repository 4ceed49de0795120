/*
 * Shows attendee search results in the same ContactItemView rows as the contacts list, querying
 * the SearchModel with the current search tokens.
 */
package com.allenex.eventicious.ui.contacts;

import android.content.Context;
import android.view.ViewGroup;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.common.listeners.CheckedListener;
import com.allenex.eventicious.ui.search.Search;
import com.allenex.eventicious.ui.search.SearchAdapter;

import io.reactivex.Observable;

import java.util.Iterator;

public final class ContactsSearchAdapter
		extends SearchAdapter<EventDatabase2.AttendeeDao.AttendeeRecordView, ViewHolder<ContactItemView>> {

	private final Search.SearchModel model;

	private CheckedListener<EventDatabase2.AttendeeDao.AttendeeRecordView> onItemCheckListener;

	public ContactsSearchAdapter(final Search.SearchModel model) {
		this.model = model;
	}

	@Override
	public void onBindViewHolder(
			final EventDatabase2.AttendeeDao.AttendeeRecordView data,
			ViewHolder<ContactItemView> holder,
			int position) {

		final ContactItemView view = holder.getView();

		view.setName(data.getFirstName(), data.getLastName(), data.getCompany());
		view.setPosition(data.getPosition());
		view.setFavorite(data.isFavorite());
		view.setPhoto(data.getPhoto());
		view.setAuthorized(data.isAuthorized());

		// Same background rule as the contacts list: first row top, last row bottom, others
		// middle. With 2 rows, positions 0 and 1 get 1 and 2.
		final int count = getItemCount();

		if (position == 0) {
			view.setPosition(1);
		} else if (count > 0 && position == count - 1) {
			view.setPosition(2);
		} else {
			view.setPosition(0);
		}

		view.setOnClickListener(v -> {
			if (onClickListener != null) {
				onClickListener.onItemClick(data);
			}
		});

		// Set after setFavorite, whose checked change runs with no listener attached, so binding
		// never reports a toggle; later taps go to this listener with this row's data.
		view.setOnFavoriteChangedListener((v, checked) -> {
			if (onItemCheckListener != null) {
				onItemCheckListener.onItemChecked(data, checked);
			}
		});
	}

	@Override
	public ViewHolder<ContactItemView> onCreateViewHolder(ViewGroup parent, int viewType) {
		final Context context = parent.getContext();
		// Passes true, so the favorite checkbox stays visible in search results.
		final ContactItemView view = ContactItemView.build(context, true);

		return new ViewHolder<>(view);
	}

	@Override
	protected Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> query() {
		// getTokens comes from the SearchAdapter base class and is read each time the query runs.
		return model.search(getTokens());
	}

	public void setOnItemCheckListener(CheckedListener<EventDatabase2.AttendeeDao.AttendeeRecordView> listener) {
		onItemCheckListener = listener;
	}
}
