package com.allenex.eventicious.ui.common.adapter;

import android.support.v7.widget.RecyclerView;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A list adapter over the results of a query, each result an iterator over the rows. The rows are
 * read from the iterator when the list first needs them. Each new result replaces the last one.
 */
public abstract class IteratorRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements Closeable {

    private final CompositeDisposable queries = new CompositeDisposable();
    private final List<T> items = new ArrayList<>();
    private Iterator<T> iterator;

    /**
     * The results of the query; a new emission replaces the rows shown.
     */
    public abstract Observable<Iterator<T>> query();

    public abstract void onBindViewHolder(T item, VH holder, int position);

    /**
     * Runs the query off the main thread and shows its results; a previous query is stopped.
     */
    protected void performQuery() {
        queries.clear();
        queries.add(query()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setResult, this::onQueryError));
    }

    public void setResult(Iterator<T> result) {
        iterator = result;
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Called on the main thread when the query fails; the rows shown stay.
     */
    protected void onQueryError(Throwable throwable) {
    }

    /**
     * Stops the query.
     */
    @Override
    public void close() {
        queries.clear();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(getItem(position), holder, position);
    }

    @Override
    public int getItemCount() {
        readUpTo(Integer.MAX_VALUE);
        return items.size();
    }

    protected T getItem(int position) {
        readUpTo(position);
        return items.get(position);
    }

    private void readUpTo(int position) {
        while (iterator != null && items.size() <= position && iterator.hasNext()) {
            items.add(iterator.next());
        }
    }
}
