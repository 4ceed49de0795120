/*
 * Feeds attendee rows into a RecyclerView of ContactItemView rows and exposes alphabet sections
 * for a fast scroller through SectionIndexer. Attaching runs performQuery, which starts the row
 * query in the base class and the name-index query here. The result iterator is unwrapped to its
 * Cursor and the index string is sorted; once both have arrived, an AlphabetIndexer is built over
 * them. Subclasses supply the index source through nameIndexes, and listeners set by the screen
 * receive clicks, favorite toggles and whether any contacts exist.
 */
package com.allenex.eventicious.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.common.adapter.IteratorRecyclerAdapter;
import com.allenex.eventicious.ui.common.listeners.CheckedListener;
import android.widget.AlphabetIndexer;

import io.reactivex.Observable;

import java.sql.SQLException;
import java.sql.Wrapper;
import java.util.Arrays;
import java.util.Iterator;

public abstract class Adapter
		extends IteratorRecyclerAdapter<EventDatabase2.AttendeeDao.AttendeeRecordView, ViewHolder<ContactItemView>>
		implements SectionIndexer {

	private static final String TAG = "Adapter";

	/**
	 * Holds the name-index subscriptions so close can cancel a query still in flight; clear,
	 * unlike dispose, leaves it usable for the next performQuery.
	 */
	private final io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

	/**
	 * Cursor behind the latest result, kept for the AlphabetIndexer and for the empty check in
	 * getSectionForPosition.
	 */
	private Cursor cursor;
	private AlphabetIndexer indexer;

	/**
	 * Sorted section letters; null until the first name-index result arrives.
	 */
	private String indexes;

	private ClickListener<EventDatabase2.AttendeeDao.AttendeeRecordView> onClickListener;

	private ContactsChangeListener onContactsChangeListener;

	private CheckedListener<EventDatabase2.AttendeeDao.AttendeeRecordView> onItemCheckListener;

	Adapter() {
	}

	@Override
	public ViewHolder<ContactItemView> onCreateViewHolder(ViewGroup parent, int viewType) {
		final Context context = parent.getContext();
		final ContactItemView view = ContactItemView.build(context);

		return new ViewHolder<>(view);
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
		view.setOnFavoriteChangedListener((v, checked) -> {
			if (onItemCheckListener != null) {
				onItemCheckListener.onItemChecked(data, checked);
			}
		});

		// Picks the row background: the first row gets the top shape, the last row the bottom
		// shape and the others the middle one. With 3 rows, positions 0, 1 and 2 map to 1, 0 and
		// 2; a single row counts as first.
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
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		performQuery();
	}

	@Override
	protected void performQuery() {
		super.performQuery();

		// The index query runs on an io thread and is delivered on the main thread, where indexes
		// and indexer are written.
		disposable.add(nameIndexes()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(this::onNameIndexesReceived, this::onQueryError));
	}

	public abstract Observable<String> nameIndexes();

	void setOnClickListener(ClickListener<EventDatabase2.AttendeeDao.AttendeeRecordView> listener) {
		onClickListener = listener;
	}

	void setOnContactsChangeListener(ContactsChangeListener listener) {
		onContactsChangeListener = listener;
	}

	void setOnItemCheckListener(CheckedListener<EventDatabase2.AttendeeDao.AttendeeRecordView> listener) {
		onItemCheckListener = listener;
	}

	private void onNameIndexesReceived(String str) {
		final char[] chars = str.toCharArray();

		// AlphabetIndexer treats its string as ordered sections, so the letters are sorted first:
		// "CAB" becomes "ABC".
		Arrays.sort(chars);

		indexes = new String(chars);

		updateSections();
	}

	@Override
	public void setResult(Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView> result) {
		super.setResult(result);

		try {
			// The iterator must also implement java.sql.Wrapper around a Cursor; a failed unwrap
			// is rethrown as an unchecked exception.
			Wrapper wrapper = Wrapper.class.cast(result);
			cursor = wrapper.unwrap(Cursor.class);
			updateSections();
		} catch (SQLException e) {
			throw new RuntimeException("Can't unwrap the `Cursor`", e);
		}

		if (onContactsChangeListener != null) {
			// hasNext reports whether at least one contact row exists, so an empty result reports
			// false.
			onContactsChangeListener.onContactsChanged(result.hasNext());
		}
	}

	@Override
	public Object[] getSections() {
		return indexer != null ? indexer.getSections() : new Object[]{};
	}

	@Override
	public int getPositionForSection(int i) {
		return indexer != null ? indexer.getPositionForSection(i) : 0;
	}

	@Override
	public int getSectionForPosition(int i) {
		// With no cursor or no rows there is nothing to map, so section 0 is returned.
		if (cursor == null || cursor.getCount() == 0) {
			return 0;
		}

		try {
			return indexer != null ? indexer.getSectionForPosition(i) : 0;
		} catch (CursorIndexOutOfBoundsException e) {
			// The position is past the cursor's end; use the previous one.
			return indexer.getSectionForPosition(i - 1);
		}
	}

	/**
	 * Rebuilds only when both inputs are present. Until then getSections is empty and positions
	 * map to 0. Sections are keyed on the "firstName" column, by which the rows are sorted.
	 */
	private void updateSections() {
		if (cursor != null && indexes != null) {
			indexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("firstName"), indexes);
		}
	}

	@Override
	protected void onQueryError(Throwable throwable) {
		super.onQueryError(throwable);
		Logger.error(TAG, throwable);
	}

	@Override
	public void close() {
		super.close();
		disposable.clear();
	}

	interface ClickListener<T> {
		void onItemClick(T data);
	}

	interface ContactsChangeListener {
		void onContactsChanged(boolean hasContacts);
	}
}
