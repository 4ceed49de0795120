package com.allenex.eventicious.ui.session.question;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.Adapter.ModularAdapter;
import com.cuttingedge.adapter2recycler.Adapter.ModularAdapterBuilder;
import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;
import com.minyushov.android.adapter2recyclerx.SpaceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions list: other people's questions as incoming rows, the user's own as outgoing rows,
 * and empty space rows. The adapter sets itself on the list it is made for.
 */
final class SessionQuestionsAdapter extends ModularAdapter<RecyclerView.ViewHolder, RecyclerItem> {

    SessionQuestionsAdapter(final RecyclerView recyclerView, final QuestionItemView.Listener listener) {
        super(new ModularAdapterBuilder<>(recyclerView, new ArrayList<>()));

        new QuestionsAdapter.IncomingFactory<>(listener).attachTo(this);
        new QuestionsAdapter.OutgoingFactory<>(listener).attachTo(this);
        new SpaceRowModule().attachTo(this);
    }

    /**
     * Replaces the rows and redraws the list.
     */
    void swap(final List<RecyclerItem> items) {
        swap(items, true);
    }

    /**
     * Shows a SpaceItem as an empty row of its height.
     */
    private static final class SpaceRowModule extends ItemModule<RecyclerView.ViewHolder, SpaceItem> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
            final View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final SpaceItem item) {
            holder.itemView.getLayoutParams().height =
                    holder.itemView.getResources().getDimensionPixelSize(item.getHeightRes());
        }
    }
}
