/*
 * Hosts the contacts list with its placeholder, fast scroller and top shadow, and serves as the
 * screen that its presenter drives. setContentView must run before the view is attached or
 * restored, since it looks up every child and wires the layout manager, fast scroller and
 * listeners; setPresenter and setAnimator must also come first. Attaching connects the presenter
 * and keeps the content hidden until the first onViewAppeared animates it in. That flag is kept in
 * saved state, so a restored view shows at once. Layout changes toggle the scroll bar only between
 * onViewAppeared and onViewDisappeared.
 */
package com.allenex.eventicious.ui.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.common.ContentAnimator;
import com.allenex.eventicious.ui.common.lifecycle.ViewLifecycle;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.common.widget.FastScrollerIndicator;
import com.allenex.openplant1.mercurydevelios.R;

import xyz.danoz.recyclerviewfastscroller.AbsRecyclerViewFastScroller;

public class ContactsView extends FrameLayout
		implements ConfirmationView, ViewLifecycle.RefreshListener, ContactsContract.ContactsScreen {

	private com.allenex.eventicious.ui.common.widget.RecyclerView contactsView;
	private PlaceholderView placeholderView;

	private AbsRecyclerViewFastScroller fastScroller;
	private FastScrollerIndicator fastScrollerIndicator;

	private ViewGroup fastScrollerLayout;

	/**
	 * True once the entry animation has run; saved and restored so the animation plays only once.
	 */
	private boolean viewAppeared;

	private ContactsContract.ContactsPresenter presenter;

	private ContentAnimator animator;

	private ViewGroup containerView;

	private View shadowView;

	private int backgroundRadius;

	/**
	 * Set between onViewAppeared and onViewDisappeared; outside that window, layout changes leave
	 * the scroll bar alone.
	 */
	private boolean handleLayoutChanges;

	public ContactsView(Context context) {
		this(context, null);
	}

	public ContactsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactsView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public ContactsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// The context is wrapped with the theme resolved from contentTheme, which then applies to
		// this view and everything inflated into it.
		super(new ContextThemeWrapper(context,
						ThemeUtils.resolveResourceId(context, R.attr.contentTheme)),
				attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The listener added here is removed on detach, so repeated attach cycles do not stack
		// copies.
		contactsView.addOnScrollListener(fastScroller.getOnScrollListener());
		presenter.attach(this);

		// Until the first appearance the content stays invisible, so animateIn can reveal it.
		if (!viewAppeared) {
			containerView.setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		contactsView.removeOnScrollListener(fastScroller.getOnScrollListener());
		// Clearing the adapter lets setAdapter accept a new one on the next attach.
		contactsView.setAdapter(null);
		presenter.detach();
	}

	public void setPresenter(ContactsContract.ContactsPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setPlaceholder(final PlaceholderView.PlaceholderViewBuilder builder) {
		placeholderView.setTitle(builder.getTitle());
		placeholderView.setDescription(builder.getDescription());
		placeholderView.setIcon(builder.getIcon());
	}

	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		// Only fills an empty slot or clears it: while an adapter is set, another non-null one is
		// ignored.
		if (contactsView.getAdapter() == null || adapter == null) {
			contactsView.setAdapter(adapter);
		}
	}

	@Override
	public void showPlaceholder() {
		placeholderView.setVisibility(VISIBLE);
		// Starts fully transparent so the fade-in runs from zero; the fast scroller is hidden
		// while the placeholder shows.
		placeholderView.setAlpha(0);

		ViewAnimations.fadeIn(placeholderView, ViewAnimations.EMPTY_ACTION);

		fastScroller.setVisibility(INVISIBLE);
		fastScrollerIndicator.setVisibility(INVISIBLE);
	}

	@Override
	public void hidePlaceholder() {
		ViewAnimations.fadeOut(placeholderView, ViewAnimations.EMPTY_ACTION);

		fastScroller.setVisibility(VISIBLE);
		fastScrollerIndicator.setVisibility(VISIBLE);
	}

	@Override
	public void restoreScrollState() {
		contactsView.restoreStateIfNeeded();
	}

	public void setAnimator(final ContentAnimator animator) {
		this.animator = animator;
	}

	public void setContentView(int layoutId) {
		inflate(getContext(), layoutId, this);

		contactsView = (com.allenex.eventicious.ui.common.widget.RecyclerView) findViewWithTag(
				getResources().getString(R.string.content_list_tag));
		placeholderView = (PlaceholderView) findViewById(R.id.contacts_placeholder);

		fastScroller = (AbsRecyclerViewFastScroller) findViewById(R.id.contacts_fast_scroller);
		fastScrollerIndicator = (FastScrollerIndicator) findViewById(R.id.contacts_fast_scroller_indicator);

		containerView = (ViewGroup) findViewById(R.id.contacts_content);
		fastScrollerLayout = (ViewGroup) findViewById(R.id.contacts_fast_scroller_layout);
		shadowView = findViewById(R.id.contacts_shadow);

		backgroundRadius = getContext().getResources()
				.getDimensionPixelOffset(R.dimen.content_background_corners);

		contactsView.setLayoutManager(new ContactsLayoutManager(getContext()));

		fastScroller.setRecyclerView(contactsView);
		fastScroller.setSectionIndicator(fastScrollerIndicator);

		contactsView.addOnLayoutChangeListener((
				v, left, top, right, bottom,
				oldLeft, oldTop, oldRight, oldBottom
		) -> checkScrollerAppearance());

		contactsView.addOnScrollListener(scrollListener);
	}

	@Override
	public String getScreenName() {
		return presenter.getScreenName();
	}

	private void checkScrollerAppearance() {
		if (!handleLayoutChanges) {
			return;
		}

		final LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(contactsView.getLayoutManager());
		final int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();

		// When no item is completely visible, as with an empty list, the bar is left as it is.
		if (firstVisible == RecyclerView.NO_POSITION) {
			return;
		}

		final RecyclerView.Adapter adapter = contactsView.getAdapter();
		final int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

		// Hides the bar when every item fits: with 6 items, a first visible position of 0 and a
		// last visible position of 5 leave nothing to scroll.
		if (firstVisible == 0 && lastVisible == adapter.getItemCount() - 1) {
			hideScrollBar();
		} else {
			showScrollBar();
		}
	}

	@Override
	public void onViewAppeared() {
		handleLayoutChanges = true;

		if (!viewAppeared) {
			// Posted to run on a later main-thread pass; viewAppeared is set there, after the
			// content has been animated in and the presenter notified.
			ContactsView.this.post(() -> {
				animator.animateIn(containerView, ViewAnimations.EMPTY_ACTION);
				presenter.onViewShown();

				viewAppeared = true;
			});
		}

		checkScrollerAppearance();
	}

	@Override
	public void onViewDisappeared() {
		handleLayoutChanges = false;

		hideScrollBar();
	}

	@Override
	public void onViewDestroyed() {
		ViewRegistry.unregister(this);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final SavedState savedState = new SavedState(super.onSaveInstanceState());
		savedState.viewAppeared = viewAppeared;

		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		if (state instanceof SavedState) {
			final SavedState savedState = SavedState.class.cast(state);

			super.onRestoreInstanceState(savedState.getSuperState());

			viewAppeared = savedState.viewAppeared;

			// A view restored after appearing skips the animation: the content is shown directly
			// and the presenter is told it is visible.
			if (viewAppeared) {
				containerView.setVisibility(VISIBLE);
				presenter.onViewShown();
			}

		} else {
			super.onRestoreInstanceState(state);
		}
	}

	private void hideScrollBar() {
		ViewAnimations.fadeOut(fastScrollerLayout, 100, null);
	}

	private void showScrollBar() {
		ViewAnimations.fadeIn(fastScrollerLayout, 100, null);
	}

	/**
	 * Shows the shadow once the list has scrolled past the rounded background corner: with a
	 * radius of 8 px, an offset of 10 shows it and an offset of 0 hides it.
	 */
	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		// Last shadow state applied, so setVisibility is called only on a change; starts false.
		private boolean visible;

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			final boolean visible = recyclerView.computeVerticalScrollOffset() > backgroundRadius;
			setShadowVisible(visible);
		}

		private void setShadowVisible(boolean show) {
			if (show != visible) {
				if (show) {
					shadowView.setVisibility(View.VISIBLE);
				} else {
					shadowView.setVisibility(View.INVISIBLE);
				}

				visible = show;
			}
		}
	};

	private static final class SavedState extends BaseSavedState {

		boolean viewAppeared;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);

			// viewAppeared travels as an int, 1 for true and 0 for false, and is read back after
			// the super state in the order writeToParcel wrote it.
			viewAppeared = in.readInt() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);

			out.writeInt(viewAppeared ? 1 : 0);
		}

		/**
		 * Required by Parcelable so the framework can rebuild SavedState from a Parcel.
		 */
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel parcel) {
				return new SavedState(parcel);
			}

			@Override
			public SavedState[] newArray(int i) {
				return new SavedState[i];
			}
		};
	}

	private static final class ContactsLayoutManager extends LinearLayoutManager {
		ContactsLayoutManager(Context context) {
			super(context);
		}

		@Override
		public void scrollToPosition(int position) {
			// Aligns the target item with the top edge instead of only scrolling it into view.
			scrollToPositionWithOffset(position, 0);
		}
	}
}
