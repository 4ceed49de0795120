package com.allenex.eventicious.ui.common.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import java.io.Closeable;
import java.sql.SQLException;
import java.sql.Wrapper;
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
 * A result that wraps a Cursor gives the count, and its cursor stays open (for the list's sections)
 * until the next result or close.
 */
public abstract class IteratorRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements Closeable {

    private final CompositeDisposable queries = new CompositeDisposable();
    private final List<T> items = new ArrayList<>();
    private Iterator<T> iterator;
    private Cursor cursor;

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
        closeCursor();
        iterator = result;
        cursor = cursorOf(result);
        if (cursor != null) {
            // Counted while open: an iterator that reaches its end closes the cursor.
            cursor.getCount();
        }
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
        closeCursor();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(getItem(position), holder, position);
    }

    @Override
    public int getItemCount() {
        if (cursor != null) {
            return cursor.getCount();
        }
        readUpTo(Integer.MAX_VALUE);
        return items.size();
    }

    protected T getItem(int position) {
        readUpTo(position);
        return items.get(position);
    }

    private void readUpTo(int position) {
        while (iterator != null && items.size() <= position
                && (cursor != null ? items.size() < cursor.getCount() : iterator.hasNext())) {
            items.add(iterator.next());
        }
    }

    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    private static Cursor cursorOf(Iterator<?> result) {
        try {
            return result instanceof Wrapper && ((Wrapper) result).isWrapperFor(Cursor.class)
                    ? ((Wrapper) result).unwrap(Cursor.class) : null;
        } catch (SQLException e) {
            return null;
        }
    }
}
