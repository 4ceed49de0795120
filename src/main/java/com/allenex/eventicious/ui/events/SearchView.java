/*
 * Inflates the search layout into this vertical LinearLayout and links its text field, the results
 * list and the presenter. Focus on the field toggles the field's background highlight. Text
 * changes go to the presenter through queryChanges, and results come back through showResults.
 * Window attach and detach drive the presenter's attachView and detachView, and a tapped result
 * row calls presenter.openEvent.
 */
package com.allenex.eventicious.ui.events;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.allenex.eventicious.ui.common.utils.TextViewTextObservable;
import com.allenex.eventicious.ui.events.adapter.EventsAdapter;
import com.allenex.eventicious.ui.events.adapter.item.EventItem;
import com.allenex.eventicious.ui.events.adapter.item.EventItemClickListener;
import com.allenex.openplant1.mercurydevelios.R;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import java.util.List;

import io.reactivex.Observable;

/**
 * The search panel of the events screen: a text field and the events found. Its presenter must be
 * set before the view is attached.
 */
final class SearchView extends LinearLayout implements SearchContract.SearchContractView {
    private final EditText inputView;
    private final View emptyView;
    private final EventsAdapter resultsAdapter;

    /**
     * Null until setPresenter; read by the row click listener and by the attach and detach
     * callbacks.
     */
    private SearchContract.SearchPresenter presenter;

    public SearchView(Context context) {
        // For views made in code: delegates with no attributes.
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        // Inflating with this view as root adds the layout's children here, so the findViewById
        // calls below can find them.
        inflate(getContext(), R.layout.v_events_search, this);

        inputView = findViewById(R.id.events_search_input);
        emptyView = findViewById(R.id.events_search_empty);
        // The field's background must be a TransitionDrawable, or this cast throws when the view
        // is built.
        final SearchInputBackground background = new SearchInputBackground((TransitionDrawable) inputView.getBackground());
        inputView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                background.highlight();
            } else {
                background.unhighlight();
            }
        });

        // The adapter takes the results RecyclerView from the inflated layout.
        resultsAdapter = new EventsAdapter((RecyclerView) findViewById(R.id.events_search_results));
        // Reads presenter when the row is clicked, not here, so a presenter set after construction
        // is the one used.
        new EventItemClickListener() {

            @Override
            public void onItemClick(EventItem item) {
                presenter.openEvent(item.event);
            }

        }.attachTo(resultsAdapter);
    }

    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Starts the presenter's query subscription each time the view enters a window.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears the subscription, so no results are delivered to a view that has left the window.
        presenter.detachView();
    }

    @Override
    public Observable<String> queryChanges() {
        // Returns a new observable on each call, and the presenter calls it once per attach.
        return new TextViewTextObservable(inputView);
    }

    @Override
    public void showResults(List<RecyclerItem> items) {
        // The empty state checks the raw field length, not the trimmed text: typing "  " gives an
        // empty list from the presenter, and since the length is 2 the empty view shows.
        resultsAdapter.swap(items, true);
        // Nothing found for a typed text: the empty state.
        emptyView.setVisibility(items.isEmpty() && inputView.length() > 0 ? VISIBLE : GONE);
    }
}
