package com.allenex.eventicious.ui.search;

import android.support.v7.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A list of search results that runs its query again whenever the search tokens change, and
 * follows the query's later emissions until the next change.
 *
 * @param <T>  the result type
 * @param <VH> the holder of the rows
 */
public abstract class SearchAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Told of a click on a result row.
     */
    public interface OnItemClickListener<T> {

        void onItemClick(T data);
    }

    /**
     * Told how many results there were before and after each update.
     */
    public interface ItemsCountListener {

        void onCountChanged(int previousCount, int currentCount);
    }

    private final List<T> items = new ArrayList<>();
    private Collection<String> tokens = Collections.emptyList();
    private Disposable subscription;
    private ItemsCountListener countListener;

    /**
     * Null when clicks go nowhere.
     */
    protected OnItemClickListener<T> onClickListener;

    public abstract void onBindViewHolder(T data, VH holder, int position);

    /**
     * The results for the current tokens.
     */
    protected abstract Observable<Iterator<T>> query();

    protected Collection<String> getTokens() {
        return tokens;
    }

    /**
     * Runs the query for the tokens; the previous query's results stop coming in.
     */
    public void updateSearch(final Collection<String> tokens) {
        this.tokens = tokens;
        if (subscription != null) {
            subscription.dispose();
        }
        subscription = query()
                .map(iterator -> {
                    final List<T> results = new ArrayList<>();
                    while (iterator.hasNext()) {
                        results.add(iterator.next());
                    }
                    return results;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setItems, error -> setItems(Collections.emptyList()));
    }

    public void setOnItemClickListener(final OnItemClickListener<T> listener) {
        onClickListener = listener;
    }

    public void setItemsCountChangeListener(final ItemsCountListener listener) {
        countListener = listener;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        onBindViewHolder(items.get(position), holder, position);
    }

    /**
     * The query stops once the adapter leaves its list; the next updateSearch runs it again.
     */
    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void setItems(final List<T> results) {
        final int previousCount = items.size();
        items.clear();
        items.addAll(results);
        notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountChanged(previousCount, items.size());
        }
    }
}
