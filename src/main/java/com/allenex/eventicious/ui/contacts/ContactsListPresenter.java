/*
 * attach builds a new adapter over the model and wires its callbacks: an item click goes to the
 * given listener, a star toggle saves the favourite, and a change in whether any contacts exist
 * switches the screen between the list and the placeholder. detach clears pending favourite saves
 * and closes the adapter, so it relies on attach having run first.
 */
package com.allenex.eventicious.ui.contacts;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

/**
 * Fills the contacts screen from the model: the list with its alphabet sections while there are
 * contacts, the placeholder while there are none. A row opens through the click listener, and its
 * star marks a favourite.
 */
public final class ContactsListPresenter implements ContactsContract.ContactsPresenter {
	private final ContactsContract.ContactsModel model;
	private final ContactsContract.ItemClickListener clickListener;
	private final PlaceholderView.PlaceholderViewBuilder placeholder;
	private final String screenName;
	private final CompositeDisposable disposables = new CompositeDisposable();

	private ContactsAdapter adapter;

	public ContactsListPresenter(final ContactsContract.ContactsModel model,
								 final ContactsContract.ItemClickListener clickListener,
								 final PlaceholderView.PlaceholderViewBuilder placeholder, final String screenName) {
		this.model = model;
		this.clickListener = clickListener;
		this.placeholder = placeholder;
		this.screenName = screenName;
	}

	@Override
	public String getScreenName() {
		return screenName;
	}

	@Override
	public void onViewShown() {
		// Nothing to start here: the pager tracks the screen as its tab shows.
	}

	@Override
	public void attach(final ContactsContract.ContactsScreen screen) {
		adapter = new ContactsAdapter(model);
		adapter.setOnClickListener(clickListener::onItemClick);
		adapter.setOnItemCheckListener(this::setFavorite);
		adapter.setOnContactsChangeListener(hasContacts -> {
			if (hasContacts) {
				// On each report that contacts exist, the placeholder is hidden and the screen
				// puts back its saved scroll position.
				screen.hidePlaceholder();
				screen.restoreScrollState();
			} else {
				screen.showPlaceholder();
			}
		});
		screen.setPlaceholder(placeholder);
		screen.setAdapter(adapter);
	}

	@Override
	public void detach() {
		// clear rather than dispose, so the same CompositeDisposable still accepts favourite saves
		// after a later attach.
		disposables.clear();
		adapter.close();
	}

	private void setFavorite(final EventDatabase2.AttendeeDao.AttendeeRecordView item, final boolean favorite) {
		// The name is formatted up front so the tracking call can use it once the save completes.
		final String name = ContactFormatter.formatName(item.getFirstName(), item.getLastName());
		// Tracking runs on the main thread only after the save completes. An error reaches just
		// the empty consumer, so a failed save is never tracked.
		disposables.add(model.setFavorite(item, favorite)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
					// The new favourite state picks between the added and removed events, and both
					// are tagged "fromList" as changes made from the list.
					if (favorite) {
						model.getEvent().trackFavoriteAdded(item.getRole(), name, "fromList");
					} else {
						model.getEvent().trackFavoriteRemoved(item.getRole(), name, "fromList");
					}
				}, Functions.emptyConsumer()));
	}
}
