/*
 * Renders one attendee row: a formatted name, an optional company and job position, an avatar
 * loaded with Picasso, a favorite checkbox and an authorization indicator, on a background chosen
 * by where the row sits in the list. Instances come only from build, since every constructor is
 * private. The view inflates its own layout under the theme resolved from contentItemTheme and
 * fills its parent's width. Adapters call the setters on each bind, and
 * setOnFavoriteChangedListener stores the listener so setFavorite can set the checkbox without
 * reporting the change.
 */
package com.allenex.eventicious.ui.contacts;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.allenex.eventicious.StyleableIds;
import com.allenex.eventicious.ui.common.utils.TouchDelegateUtils;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.openplant1.mercurydevelios.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public final class ContactItemView extends ConstraintLayout {

	private final TextView nameView;
	private final TextView companyView;
	private final TextView positionView;

	private final CheckBox favoriteCheckbox;
	private final ImageView avatarView;

	private final View authIndicatorView;

	/**
	 * Drawable ids for the top, bottom and in-between row backgrounds, read from styled attributes
	 * in the constructor.
	 */
	private final int topBackground;
	private final int bottomBackground;
	private final int anyBackground;

	private CompoundButton.OnCheckedChangeListener onFavoriteChangeListener;

	private final TextAppearanceSpan textAppearanceSpan;

	private ContactItemView(Context context) {
		this(context, null);
	}

	private ContactItemView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.contentItemStyle);
	}

	private ContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		// The context is wrapped with the theme resolved from contentItemTheme, so the children
		// inflated below use that theme.
		super(new ContextThemeWrapper(context,
				ThemeUtils.resolveResourceId(context, R.attr.contentItemTheme)), attrs, defStyleAttr);

		setLayoutParams(new ConstraintLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT)
		);
		setFitsSystemWindows(true);

		inflate(getContext(), R.layout.i_contact, this);

		final TypedArray ta = context.obtainStyledAttributes(
				attrs,
				StyleableIds.ContactItemStyleable.ContactItemView,
				defStyleAttr,
				R.style.Eventicious_Content_Item
		);

		// Each background reads one entry of the styleable array and falls back to the matching
		// default drawable when that entry is unset.
		topBackground = ta.getResourceId(
				2,
				R.drawable.content_item_background_top
		);
		bottomBackground = ta.getResourceId(
				1,
				R.drawable.content_item_background_bottom
		);
		anyBackground = ta.getResourceId(
				0,
				R.drawable.content_item_background_any
		);

		// Recycled only after all three reads, since a TypedArray must not be used afterwards.
		ta.recycle();

		textAppearanceSpan = new TextAppearanceSpan(getContext(),
				ThemeUtils.resolveResourceId(getContext(),
						android.support.design.R.attr
								.textAppearanceListItemSecondary));

		nameView = (TextView) findViewById(R.id.attendee_name);
		companyView = (TextView) findViewById(R.id.attendee_company);
		positionView = (TextView) findViewById(R.id.attendee_position);

		avatarView = (ImageView) findViewById(R.id.attendee_avatar);
		favoriteCheckbox = (CheckBox) findViewById(R.id.attendee_favorite);

		authIndicatorView = findViewById(R.id.attendee_auth_indicator);

		// Expands the favorite checkbox's touch area using the space_12 dimension.
		TouchDelegateUtils.expandTouchArea(this, favoriteCheckbox, R.dimen.space_12);
	}

	public void setName(String firstName, String lastName, String company) {
		// Without a company the name may wrap to two lines; with one, the name is kept to a single
		// line. Null and empty company count alike.
		if (TextUtils.isEmpty(company)) {
			companyView.setVisibility(GONE);
			nameView.setSingleLine(false);
			nameView.setMaxLines(2);
		} else {
			companyView.setVisibility(VISIBLE);
			companyView.setText(company);
			nameView.setSingleLine(true);
			nameView.setMaxLines(1);
		}

		final CharSequence data = ContactFormatter.formatName(textAppearanceSpan, firstName, lastName);
		nameView.setText(data);
	}

	public void setPosition(String position) {
		positionView.setText(position);
		positionView.setVisibility(TextUtils.isEmpty(position) ? GONE : VISIBLE);
	}

	public void setFavorite(boolean isFavorite) {
		// The listener is detached while the state is set, so binding a recycled row does not fire
		// the favorite callback; the stored listener is reattached afterwards.
		favoriteCheckbox.setOnCheckedChangeListener(null);
		favoriteCheckbox.setChecked(isFavorite);
		favoriteCheckbox.setOnCheckedChangeListener(onFavoriteChangeListener);
	}

	public void setPhoto(String photo) {
		// Cancels any load still running for this recycled view, so an earlier row's photo cannot
		// land on it.
		Picasso.get().cancelRequest(avatarView);

		if (!TextUtils.isEmpty(photo)) {
			// The custom ImageView serves as both the Picasso transformation and the target; the
			// circle drawable shows while loading and on failure.
			Picasso.get().load(photo)
					.placeholder(R.drawable.avatar_circle)
					.error(R.drawable.avatar_circle)
					.fit()
					.centerCrop()
					.transform((Transformation) avatarView)
					.into((android.widget.ImageView) avatarView);
		} else {
			avatarView.setImageResource(R.drawable.avatar_circle);
		}
	}

	public void setAuthorized(boolean authorized) {
		authIndicatorView.setVisibility(authorized ? VISIBLE : GONE);
	}

	public void setOnFavoriteChangedListener(CompoundButton.OnCheckedChangeListener listener) {
		// Kept so setFavorite can reattach it after changing the checked state.
		onFavoriteChangeListener = listener;

		favoriteCheckbox.setOnCheckedChangeListener(listener);
	}

	// 1 marks the first item of a list, 2 the last one, anything else an item in between.
	public void setPosition(int position) {
		switch (position) {
			case 1:
				setBackgroundResource(topBackground);
				break;
			case 2:
				setBackgroundResource(bottomBackground);
				break;
			default:
				setBackgroundResource(anyBackground);
		}
	}

	public static ContactItemView build(Context context) {
		return build(context, true);
	}

	/**
	 * Hides the favorite checkbox when isFavoriteVisible is false; the one-argument build passes
	 * true.
	 */
	public static ContactItemView build(Context context, boolean isFavoriteVisible) {
		ContactItemView itemView = new ContactItemView(context);

		if (!isFavoriteVisible) {
			itemView.favoriteCheckbox.setVisibility(GONE);
		}

		return itemView;
	}
}
