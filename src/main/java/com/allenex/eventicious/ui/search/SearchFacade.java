/*
 * Builds a search presenter for attendee contacts by pairing a SearchQueryPresenter with a
 * ContactsSearchAdapter, then forwards every SearchPresenter call unchanged to that inner
 * presenter. The adapter's favorite checkbox is wired straight to the model, so toggling a contact
 * updates storage and records analytics without going through the presenter.
 */
package com.allenex.eventicious.ui.search;

import android.support.v7.widget.RecyclerView;

import com.allenex.eventicious.db.EventDatabase2.AttendeeDao;
import com.allenex.eventicious.ui.contacts.ContactsSearchAdapter;

import io.reactivex.internal.functions.Functions;

public final class SearchFacade implements Search.SearchPresenter {

    /**
     * Set once in the constructor; every public method forwards to it.
     */
    private final Search.SearchPresenter delegate;

    public SearchFacade(final Search.SearchModel model, final Search.SearchResultHandler resultHandler, final int placeholderTextRes) {

        this(new SearchQueryPresenter(model, resultHandler, createAdapter(model), placeholderTextRes));
    }

    private SearchFacade(Search.SearchPresenter presenter) {

        this.delegate = presenter;
    }

    @Override
    public void attach(Search.SearchViewContract view) {
        delegate.attach(view);
    }

    @Override
    public void detach() {
        delegate.detach();
    }

    @Override
    public boolean onBackPressed() {
        return delegate.onBackPressed();
    }

    @Override
    public void clearQuery() {
        delegate.clearQuery();
    }

    @Override
    public void onQueryChanged(String s) {
        delegate.onQueryChanged(s);
    }

    @Override
    public void start() {
        delegate.start();
    }

    private static SearchAdapter<AttendeeDao.AttendeeRecordView, ? extends RecyclerView.ViewHolder> createAdapter(final Search.SearchModel model) {

        final ContactsSearchAdapter adapter = new ContactsSearchAdapter(model);
        // A toggle calls updateContact, and the selection is tracked only after that Completable
        // completes, on the main thread; a failure goes to an empty consumer, so nothing is
        // tracked.
        adapter.setOnItemCheckListener((item, isFavorite) ->
                model.updateContact(item, isFavorite)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> model.trackSelection(item, isFavorite), Functions.emptyConsumer()));

        return adapter;
    }
}
