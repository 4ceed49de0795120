/*
 * Shows one attendee's details in four text views and hides each one that has no text. The ids
 * come in through setAttendee, which has to run before the view is attached, because
 * onAttachedToWindow reads them to start the database query. The query runs on the io scheduler
 * and its result is applied on the main thread. Detaching disposes the subscription, so a result
 * that arrives afterwards is dropped.
 */
package com.allenex.eventicious.ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

/**
 * The information tab of the contact screen: the attendee's name, job title, e-mail and details,
 * read from the database while the view is attached.
 */
final class ContactInfoView extends LinearLayout {
	private final TextView nameView;
	private final TextView titleView;
	private final TextView emailView;
	private final TextView detailsView;

	private long eventId;
	private long attendeeId;
	/**
	 * Starts as an already disposed handle rather than null, so onDetachedFromWindow can dispose
	 * it without a null check.
	 */
	private Disposable disposable = Disposables.disposed();

	ContactInfoView(Context context) {
		super(context);

		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.v_contact_info, this);

		nameView = findViewById(R.id.contact_info_name);
		titleView = findViewById(R.id.contact_info_title);
		emailView = findViewById(R.id.contact_info_email);
		detailsView = findViewById(R.id.contact_info_details);
	}

	void setAttendee(long eventId, long attendeeId) {
		this.eventId = eventId;
		this.attendeeId = attendeeId;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// A fresh query starts on each attach and replaces the handle that the last detach
		// disposed. An error is only logged, and the texts stay as they were.
		disposable = App.get(getContext()).getComponent().getDatabase().getAttendeeDao()
				.findAttendee(eventId, attendeeId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showAttendee, throwable -> Logger.error("ContactInfoView", throwable));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		disposable.dispose();
	}

	private void showAttendee(Attendee attendee) {
		setText(nameView, ContactFormatter.format(attendee));
		setText(titleView, ContactFormatter.formatTitle(attendee));
		setText(emailView, attendee.getEmail());
		setText(detailsView, attendee.getDetails());
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		// A null or empty text hides its row; for example, an attendee without an e-mail shows no
		// e-mail line, and GONE also frees that row's space in the vertical layout.
		view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}
}
