/*
 * Turns typed text into adapter searches and keeps the view's clear button and empty placeholder
 * in step. onQueryChanged pushes raw text into a BehaviorSubject, and attach subscribes two chains
 * to it: one toggles the clear button, the other debounces, trims and splits the text into words
 * for the adapter. attach must come before detach, and both reach the view through the field that
 * attach sets. Because the subject keeps its last value, a re-attach replays the latest query at
 * once.
 */
package com.allenex.eventicious.ui.search;

import android.support.v7.widget.RecyclerView;

import com.allenex.eventicious.db.EventDatabase2.AttendeeDao;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class SearchQueryPresenter implements Search.SearchPresenter {

    /**
     * Holds the latest raw query; a new subscriber receives it right away, so the query survives a
     * detach and a later attach.
     */
    private final io.reactivex.subjects.BehaviorSubject<String> queryRelay = io.reactivex.subjects.BehaviorSubject.create();
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private final Search.SearchModel source;
    private final Search.SearchResultHandler callbacks;

    private final int placeholderResId;

    private Search.SearchViewContract view;
    private SearchAdapter<AttendeeDao.AttendeeRecordView, ? extends RecyclerView.ViewHolder> adapter;

    /**
     * Shows the placeholder only when the adapter reports zero items; it reads the view field, so
     * it is registered in attach and removed in detach.
     */
    private final SearchAdapter.ItemsCountListener countListener = new SearchAdapter.ItemsCountListener() {

        @Override
        public void onCountChanged(int previousCount, int currentCount) {
            view.setPlaceholderVisibility(currentCount == 0);
        }
    };

    SearchQueryPresenter(Search.SearchModel source, Search.SearchResultHandler callbacks,
                         SearchAdapter<AttendeeDao.AttendeeRecordView, ? extends RecyclerView.ViewHolder> adapter,
                         int placeholderTextRes) {

        this.source = source;
        this.callbacks = callbacks;
        this.adapter = adapter;
        this.placeholderResId = placeholderTextRes;
    }

    @Override
    public void attach(final Search.SearchViewContract view) {

        this.view = view;
        this.view.setAdapter(adapter);

        // Emits only when the query switches between empty and non-empty, so typing "a" then "ab"
        // sets the clear button once.
        disposables.add(queryRelay
                .map(String::isEmpty)
                .distinctUntilChanged()
                .subscribe(isEmpty -> this.view.setClearVisible(!isEmpty)));
        // Searches only after 100 ms without new text: typing "jo" then "john" inside that window
        // runs one search for "john". Results reach the adapter on the main thread.
        disposables.add(queryRelay
                .map(String::trim)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(s -> adapter.updateSearch(parseQuery(s))));

        adapter.setOnItemClickListener(this::onItemClicked);
        adapter.setItemsCountChangeListener(countListener);

        this.view.setPlaceholderText(placeholderResId);
    }

    /**
     * Hides the keyboard before handing the chosen record to the result handler.
     */
    private void onItemClicked(AttendeeDao.AttendeeRecordView attendeeRecordView) {
        view.hideKeyboard();
        callbacks.onResultSelected(attendeeRecordView);
    }

    @Override
    public void detach() {

        // Clearing drops both subscriptions but keeps the subject, so its last query is replayed
        // on the next attach.
        disposables.clear();

        adapter.setOnItemClickListener(null);
        adapter.setItemsCountChangeListener(null);

        view.setAdapter(null);
        view = null;
    }

    @Override
    public boolean onBackPressed() {
        return callbacks.onBackPressed();
    }

    @Override
    public void clearQuery() {
        // Changes only the view's text; the subject is not touched here.
        view.setText("");
    }

    @Override
    public void onQueryChanged(String searchRequest) {
        queryRelay.onNext(searchRequest);
    }

    @Override
    public void start() {
        source.trackOpened();
    }

    /**
     * Splits on single spaces after trimming: "  anna  lee " gives ["anna", "", "lee"], while a
     * blank query gives an empty list.
     */
    private static Collection<String> parseQuery(String query) {

        final String trimmed = query.trim();

        if (trimmed.length() > 0) {
            return Arrays.asList(trimmed.split(" "));
        } else {
            return Collections.emptyList();
        }
    }
}
