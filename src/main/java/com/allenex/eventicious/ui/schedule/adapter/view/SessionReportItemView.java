/*
 * Renders one session as a report-style schedule row showing the title, speakers, location, tracks
 * and a favorite checkbox. The constructor themes and inflates the layout once and caches its
 * child views. setSession then rebinds every one of those views from a Session, so the same view
 * can be reused for another session. The group mode given to setGroupMode is only stored, and at
 * the next setSession call it decides whether location and tracks appear. Checkbox changes go to
 * the listener given to setOnFavoriteChangeListener, paired with the session bound last.
 */
package com.allenex.eventicious.ui.schedule.adapter.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionSpeaker;
import com.allenex.eventicious.ui.common.listeners.CheckedListener;
import com.allenex.eventicious.ui.common.utils.TouchDelegateUtils;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.ui.schedule.FavoriteCheckable;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;
import com.allenex.eventicious.ui.tracks.TracksView;
import com.allenex.openplant1.mercurydevelios.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SessionReportItemView extends FrameLayout implements FavoriteCheckable, SessionGroupModeHandler {
	private final CheckBox favoriteCheckbox;
	private final TextView titleView;
	private final TextView locationView;
	private final TextView speakerNameView;
	private final TextView speakerCompanyView;
	private final ImageView speakerAvatarView;
	private final ImageView speakerIconView;
	private final View avatarContainer;
	private final TracksView tracksView;
	private final ConstraintLayout rootView;
	private final View speakerContainer;
	private CheckedListener<Session> favoriteListener;
	private GroupMode groupMode = GroupMode.NONE;

	public SessionReportItemView(@NonNull final Context context) {
		this(context, null);
	}

	public SessionReportItemView(@NonNull final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SessionReportItemView(@NonNull final Context context, final AttributeSet attrs, final int defStyleAttr) {
		// The report theme wraps the caller's context before the superclass stores it, so the
		// inflate below, which uses getContext(), picks up the report styles.
		super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Schedule_Session_Report), attrs, defStyleAttr);

		inflate(getContext(), R.layout.i_session_report, this);
		// The row fills the parent's width and takes only the height its content needs.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		rootView = findViewById(R.id.session_root);
		tracksView = findViewById(R.id.session_tracks);
		titleView = findViewById(R.id.session_title);
		speakerNameView = findViewById(R.id.session_speaker_name);
		speakerCompanyView = findViewById(R.id.session_speaker_company);
		speakerAvatarView = findViewById(R.id.session_speaker_avatar);
		speakerIconView = findViewById(R.id.session_speaker_icon);
		speakerContainer = findViewById(R.id.session_speaker_container);
		avatarContainer = findViewById(R.id.session_speaker_avatar_containers);
		locationView = findViewById(R.id.session_location);
		favoriteCheckbox = findViewById(R.id.session_favorite);

		// Enlarges the checkbox's touchable area inside its parent by the space_16 dimension, so
		// taps just outside the small box still toggle it.
		TouchDelegateUtils.expandTouchArea((View) favoriteCheckbox.getParent(),
				favoriteCheckbox,
				R.dimen.space_16);
	}

	public void setSession(@NonNull final Session session, final boolean isFavorite) {
		titleView.setText(session.getTitle());

		final Picasso picasso = Picasso.get();
		// Cancels any avatar load still pending in this view, so an image asked for by an earlier
		// setSession call cannot land after this session is bound.
		picasso.cancelRequest(speakerAvatarView);

		// Each branch sets every visibility it depends on, because the view keeps whatever state
		// the previous session left.
		if (!session.getSpeakers().isEmpty()) {
			speakerContainer.setVisibility(VISIBLE);
			avatarContainer.setVisibility(VISIBLE);

			if (session.getSpeakers().size() == 1) {
				speakerAvatarView.setVisibility(VISIBLE);
				speakerIconView.setVisibility(GONE);

				final Attendee attendee = session.getSpeakers().get(0).getAttendee();

				boolean hasCompany = !TextUtils.isEmpty(attendee.getCompany());

				// With a company line the name is held to one line; without one the name may use
				// two lines, taking the company's space.
				if (hasCompany) {
					speakerCompanyView.setVisibility(VISIBLE);
					speakerCompanyView.setText(attendee.getCompany());
					speakerNameView.setSingleLine(true);
					speakerNameView.setMaxLines(1);
				} else {
					speakerCompanyView.setVisibility(GONE);
					speakerNameView.setSingleLine(false);
					speakerNameView.setMaxLines(2);
				}
				speakerNameView.setText(ContactFormatter.format(attendee));

				// The project ImageView is passed both as the Picasso transformation and as the
				// target. The circle drawable shows while loading, and the avatar drawable shows
				// if the load fails.
				picasso
						.load(attendee.getPhotoUrl()).placeholder(R.drawable.avatar_circle)
						.error(R.drawable.avatar)
						.fit()
						.centerCrop()
						.transform((Transformation) speakerAvatarView)
						.into((android.widget.ImageView) speakerAvatarView);
			} else {
				// Several speakers get a generic icon instead of one avatar, and all names are
				// joined on unlimited lines, so three speakers give "A, B, C".
				speakerAvatarView.setVisibility(GONE);
				speakerIconView.setVisibility(VISIBLE);
				speakerNameView.setSingleLine(false);
				speakerNameView.setMaxLines(Integer.MAX_VALUE);

				List<String> speakerNames = new ArrayList<>(session.getSpeakers().size());
				for (final SessionSpeaker speaker : session.getSpeakers()) {
					speakerNames.add(ContactFormatter.format(speaker.getAttendee()));
				}

				speakerNameView.setText(TextUtils.join(", ", speakerNames));
				speakerCompanyView.setVisibility(GONE);
			}
		} else {
			speakerContainer.setVisibility(GONE);
			avatarContainer.setVisibility(GONE);
		}

		boolean locationVisible;
		boolean showTracks;
		// TRACKS shows the location but no tracks, and SINGLE shows both. NONE and any other mode
		// fall to the default, which shows tracks only.
		switch (groupMode) {
			case TRACKS:
				locationVisible = true;
				showTracks = false;
			break;
			case SINGLE:
				locationVisible = true;
				showTracks = true;
			break;
			default:
				locationVisible = false;
				showTracks = true;
			break;
		}

		// Without a visible location the row gets the schedule_report_minimum_height floor, so it
		// keeps its height; with one the floor is dropped. Only the first location's name is
		// shown.
		if (session.getLocations().isEmpty() || !locationVisible) {
			rootView.setMinHeight(rootView.getContext().getResources().getDimensionPixelSize(R.dimen.schedule_report_minimum_height));
			locationView.setVisibility(GONE);
		} else {
			rootView.setMinHeight(0);
			locationView.setVisibility(VISIBLE);
			locationView.setText(session.getLocations().get(0).getName());
		}

		// Tracks are suppressed by passing an empty list, not by hiding the view.
		tracksView.setTracks(showTracks ? session.getTracks() : Collections.emptyList());

		// The listener is removed before setChecked so that restoring the stored state reports no
		// change, which would otherwise go out for the previously bound session.
		favoriteCheckbox.setOnCheckedChangeListener(null);
		favoriteCheckbox.setChecked(isFavorite);
		// The lambda captures this session, and favoriteListener must be set before the user can
		// toggle the box.
		favoriteCheckbox.setOnCheckedChangeListener((button, checked) -> favoriteListener.onChecked(session, checked));
	}

	@Override
	public void setGroupMode(@NonNull final GroupMode mode) {
		// Only stored; it affects the next setSession call, so set it before binding.
		groupMode = mode;
	}

	@Override
	public void setOnFavoriteChangeListener(@NonNull final CheckedListener<Session> listener) {
		favoriteListener = listener;
	}
}
