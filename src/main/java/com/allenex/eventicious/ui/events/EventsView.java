/*
 * A themed ConstraintLayout that shows the events list and switches between it and an in-place
 * search panel, acting as the view side of an events presenter. The presenter is set through
 * setPresenter, attached and detached with the window, and then drives the view through the
 * show/hide progress, events, empty-state and error calls. Clicks on events, the error view, the
 * search button and the search back button are forwarded to the presenter. The Completables
 * returned by showSearchView and hideSearchView raise pendingTransition while they run, and event
 * clicks are ignored during that time. The visibility of the search and content panels survives
 * state restoration through SavedState.
 */
package com.allenex.eventicious.ui.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.allenex.eventicious.locale.ResourceLookup;
import com.allenex.eventicious.services.LogSender;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.decoration.OffsetDecoration;
import com.allenex.eventicious.ui.common.utils.LogSendTouchListener;
import com.allenex.eventicious.ui.common.utils.ProgressBarTints;
import com.allenex.eventicious.ui.common.utils.TextViewTints;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.utils.ViewAnimations2;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.ui.events.adapter.EventsAdapter;
import com.allenex.eventicious.ui.events.adapter.item.EventItem;
import com.allenex.eventicious.ui.events.adapter.item.EventItemClickListener;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.openplant1.mercurydevelios.R;
import com.minyushov.android.adapter2recyclerx.SpaceModule;

import io.reactivex.Completable;

import java.util.Collections;
import java.util.List;

final class EventsView extends ConstraintLayout implements ContentView, EventsContract.EventsContractView {

    private EventsContract.EventsPresenter presenter;

    private final TextView emptyView;
    private final View contentView;
    private final RecyclerView eventsView;
    private final SearchView searchView;
    private final ProgressBar progressView;
    private final View errorView;

    /**
     * True from subscription until completion, error or disposal of either search transition
     * Completable; onItemClicked checks it so an event cannot be opened mid-animation.
     */
    private boolean pendingTransition;

    public EventsView(final Context context) {
        this(context, null);
    }

    public EventsView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventsView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Wrapping the context makes getContext() return the events theme, so the inflated layout
        // and the control-normal color resolved below both come from that style.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Events), attrs, defStyleAttr);

        setFitsSystemWindows(true);

        inflate(getContext(), R.layout.v_events, this);

        emptyView = ((TextView) findViewById(R.id.events_empty_view));
        TextViewTints.setCompoundDrawableTint(emptyView, android.R.attr.textColorSecondary);
        contentView = findViewById(R.id.content_view);
        eventsView = ((RecyclerView) findViewById(R.id.events_view));
        searchView = ((SearchView) findViewById(R.id.events_search));
        final View searchBackView = findViewById(R.id.events_search_back);
        progressView = ((ProgressBar) findViewById(R.id.events_progress));
        errorView = findViewById(R.id.events_error_view);
        final View shadowView = findViewById(R.id.events_shadow);

        // A change duration of zero applies item changes without a change animation, while add,
        // remove and move animations are kept.
        eventsView.getItemAnimator().setChangeDuration(0);
        eventsView.addItemDecoration(
                OffsetDecoration.vertical(getResources().getDimensionPixelOffset(R.dimen.space_6), 0)
        );

        // A zero id means the resource was not found, and the header image then keeps whatever its
        // layout gives it; requireViewById throws if the id is absent from the layout.
        final int logoId = ResourceLookup.getResourceId(getContext(), "events_logo");

        if (logoId != 0) {
            final ImageView logoView = (ImageView) ViewCompat.requireViewById(this, R.id.events_header_image);

            logoView.setImageResource(logoId);
        }

        final TextView searchPlaceholderView = (TextView) findViewById(R.id.events_search_placeholder);

        TextViewTints.setCompoundDrawableTint(searchPlaceholderView, android.R.attr.textColorSecondary);

        // Presenter-backed listeners dereference presenter when clicked, so a click before
        // setPresenter would fail.
        errorView.setOnClickListener(view -> presenter.reload());

        final View searchButton = findViewById(R.id.events_search_button);

        searchButton.setOnClickListener(view -> presenter.openSearch());

        searchBackView.setOnClickListener(view -> presenter.closeSearch());

        ProgressBarTints.setIndeterminateTint(progressView, ThemeUtils.resolveColor(getContext(), R.attr.colorControlNormal));

        final EventsAdapter eventsAdapter = new EventsAdapter(eventsView);
        final SpaceModule itemAdapter = new SpaceModule();

        itemAdapter.attach(eventsAdapter);

        // The anonymous listener attaches itself to the adapter and sends every item click through
        // onItemClicked, where the transition guard applies.
        new EventItemClickListener() {

            @Override
            public void onItemClick(final EventItem item) {
                onItemClicked(item);
            }

        }.attachTo(eventsAdapter);

        // The boolean false is passed as the library's second constructor argument; the decoration
        // is added after the offset decoration, so it is registered second.
        final StickyHeaderDecoration stickyHeaderDecoration = new StickyHeaderDecoration(eventsAdapter, false);
        final CoordinatorLayout.Behavior<View> headerVisibilityController =
                ((CoordinatorLayout.LayoutParams) shadowView.getLayoutParams()).getBehavior();

        // Header position updates reach the shadow view only when its CoordinatorLayout behavior
        // implements PositionListener; any other behavior or none leaves the decoration without a
        // listener.
        if (headerVisibilityController instanceof ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration.PositionListener) {
            stickyHeaderDecoration.setPositionListener(
                    (ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration.PositionListener) headerVisibilityController);
        }

        eventsView.addItemDecoration(stickyHeaderDecoration);

        // The popup is built with the constructor's original context, not the themed one returned
        // by getContext().
        searchButton.setOnTouchListener(new LogSendTouchListener() {

            @Override
            public void onLogSendClicked() {
                showSendLogsPopup(context, searchButton);
            }

        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Requires setPresenter to have been called before the view is attached, because presenter
        // is dereferenced here without a check.
        presenter.attachView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detachView();
    }

    /**
     * The search presenter is not kept here; it is handed straight to the embedded SearchView.
     */
    public void setPresenter(final EventsContract.EventsPresenter presenter,
            final SearchContract.SearchPresenter searchPresenter) {
        this.presenter = presenter;

        searchView.setPresenter(searchPresenter);
    }

    @Override
    public void setColor(final int color) {
        setBackgroundColor(color);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(INVISIBLE);
    }

    @Override
    public void showEvents(final List<com.minyushov.android.adapter2recyclerx.RecyclerItem> items,
            final com.minyushov.android.adapter2recyclerx.DiffUtil.DiffResult preUpdateAction) {
        final EventsAdapter adapter = (EventsAdapter) eventsView.getAdapter();

        // An empty adapter means a first load or a reload after hideEvents: items are swapped in
        // with the flag true, saved list state is restored, and the list fades in.
        if (adapter.getItemCount() == 0) {
            adapter.swap(items, true);

            eventsView.restoreStateIfNeeded();

            // fadeIn also cancels a fade-out from hideEvents that may still be running.
            ViewAnimations.fadeIn(eventsView, 200, ViewAnimations.EMPTY_ACTION);
        } else {
            // With a precomputed diff, items are swapped with the flag false and the diff then
            // dispatches fine-grained change notifications to the adapter; without one, the swap
            // uses the flag true just as a first load does.
            if (preUpdateAction != null) {
                adapter.swap(items, false);

                preUpdateAction.dispatchUpdatesTo(adapter);
            } else {
                adapter.swap(items, true);
            }
        }
    }

    @Override
    public void hideEvents() {
        ((EventsAdapter) eventsView.getAdapter()).swap(Collections.emptyList(), true);

        ViewAnimations.fadeOut(eventsView, ViewAnimations.EMPTY_ACTION);
    }

    @Override
    public void showEmptyView() {
        ViewAnimations.fadeIn(emptyView, ViewAnimations.EMPTY_ACTION);
    }

    @Override
    public void hideEmptyView() {
        ViewAnimations.fadeOut(emptyView, ViewAnimations.EMPTY_ACTION);
    }

    @Override
    public void showError(final int message) {
        errorView.setVisibility(VISIBLE);
    }

    @Override
    public void hideError() {
        errorView.setVisibility(INVISIBLE);
    }

    /**
     * Handles the back button.
     *
     * @return {@code true} if the back button was handled, {@code false} otherwise
     */
    @Override
    public boolean onBackPressed() {
        final boolean isHandled;

        // Search visibility is the only signal used: back closes search through the presenter when
        // it is showing, and otherwise returns false so the caller handles it.
        if (searchView.getVisibility() == VISIBLE) {
            presenter.closeSearch();

            isHandled = true;
        } else {
            isHandled = false;
        }

        return isHandled;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the two panel visibilities are saved, and they are stored as raw View visibility
        // constants.
        final SavedState savedState = new SavedState(super.onSaveInstanceState());

        savedState.searchVisibility = searchView.getVisibility();
        savedState.contentVisibility = contentView.getVisibility();

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        final SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());

        searchView.setVisibility(savedState.searchVisibility);
        contentView.setVisibility(savedState.contentVisibility);
        // The list is forced visible because a fade-out from hideEvents may have left it hidden
        // when the state was saved.
        eventsView.setVisibility(VISIBLE);

        if (savedState.searchVisibility == VISIBLE) {
            // Focus the search field and show the keyboard once the view is laid out again
            addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(
                        final View v, final int left, final int top,
                        final int right, final int bottom, final int oldLeft,
                        final int oldTop, final int oldRight, final int oldBottom) {
                    // The listener removes itself first, so focus and keyboard are requested only
                    // on the first layout after restoration.
                    removeOnLayoutChangeListener(this);
                    searchView.requestFocus();
                    KeyboardUtils.showKeyboard(searchView.findFocus());
                }

            });
        }
    }

    @Override
    public Completable showSearchView() {
        // The steps run one after another: content fades out, then search animates in, and only
        // after that are focus and the keyboard requested. doFinally also runs on error or
        // disposal, so focus is requested even when the animation is cut short.
        return Completable.concatArray(
                ViewAnimations2.fadeOut(contentView),
                ViewAnimations2.animateView(searchView).doFinally(() -> {
                    searchView.requestFocus();
                    KeyboardUtils.showKeyboard(searchView.findFocus());
                })
        )
                .doOnSubscribe((io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>) d -> pendingTransition = true)
                .doFinally(() -> pendingTransition = false);
    }

    @Override
    public Completable hideSearchView() {
        // The keyboard is hidden first, while the search field still holds focus, so findFocus
        // still finds the focused view; then search fades out and content animates back in.
        return Completable.concatArray(
                Completable.fromAction(() -> KeyboardUtils.hideKeyboard(searchView.findFocus())),
                ViewAnimations2.fadeOut(searchView),
                ViewAnimations2.animateView(contentView))
                .doOnSubscribe((io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>) d -> pendingTransition = true)
                .doFinally(() -> pendingTransition = false);
    }

    private void showSendLogsPopup(final Context context, final View anchorView) {
        final PopupMenu popup = new PopupMenu(context, anchorView);

        popup.inflate(R.menu.m_send_logs);

        // Every menu item sends logs, since the item is not checked, and returning true marks the
        // click as consumed.
        popup.setOnMenuItemClickListener(item -> {
            LogSender.sendLogs(context);
            return true;
        });

        popup.show();
    }

    private void onItemClicked(final EventItem item) {
        // Clicks arriving during a search transition are dropped, not queued.
        if (pendingTransition) {
            return;
        }

        presenter.openEvent(item.event);
    }

    private static class SavedState extends BaseSavedState {

        /**
         * createFromParcel and newArray delegate to create and createArray, so parcel reading
         * stays in the Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState create(final Parcel parcel) {
                return new SavedState(parcel);
            }

            public SavedState[] createArray(final int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return create(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return createArray(size);
            }

        };

        int searchVisibility;
        int contentVisibility;

        SavedState(final Parcelable state) {
            super(state);
        }

        /**
         * Fields are read in the same order writeToParcel writes them, search then content;
         * changing one order without the other swaps the two values.
         */
        SavedState(final Parcel parcel) {
            super(parcel);

            searchVisibility = parcel.readInt();
            contentVisibility = parcel.readInt();
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            super.writeToParcel(parcel, flags);

            parcel.writeInt(searchVisibility);
            parcel.writeInt(contentVisibility);
        }

    }

}
