/*
 * Small working replacement for the sticky-header item decoration of header-decor
 * (ca.barrenechea.widget.recyclerview.decoration), which no package registry serves. It holds only
 * the members the app calls, with the position listener the app sets on it.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws each group's header above the group's first item, and keeps the header of the group at the
 * top of the list pinned there until the next header pushes it out.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public static final long NO_HEADER_ID = -1L;

    /**
     * Told where the pinned header is drawn on each frame.
     */
    public interface PositionListener {

        /**
         * @param headerId       the pinned header's group
         * @param decorPosition  the adapter position of the first item shown under it
         * @param headerY        the header's top, relative to the list
         */
        void onPositionChanged(long headerId, int decorPosition, int headerY);
    }

    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    private final StickyHeaderAdapter adapter;
    private final boolean renderInline;
    private PositionListener positionListener;

    /**
     * @param renderInline true to draw headers over their first item, false to make room for them
     *                     above it
     */
    public StickyHeaderDecoration(StickyHeaderAdapter adapter, boolean renderInline) {
        this.adapter = adapter;
        this.renderInline = renderInline;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Drops the headers made so far, which are kept by header id: after the adapter's data changes,
     * an id may stand for another group.
     */
    public void clearHeaderCache() {
        headers.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position) && !renderInline) {
            outRect.top = getHeader(parent, position).itemView.getHeight();
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean pinned = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) == NO_HEADER_ID) {
                continue;
            }
            // The first child with a header gets the pinned one, whether or not it starts its group
            final boolean first = !pinned;
            if (first || startsGroup(position)) {
                final View header = getHeader(parent, position).itemView;
                final int top = first ? pinnedTop(parent, child, header, position, i) : headerTop(child, header);
                canvas.save();
                canvas.translate(parent.getPaddingLeft(), top);
                header.draw(canvas);
                canvas.restore();
                if (first && positionListener != null) {
                    positionListener.onPositionChanged(adapter.getHeaderId(position), position, top);
                }
                pinned = true;
            }
        }
    }

    private boolean startsGroup(int position) {
        final long id = adapter.getHeaderId(position);
        return id != NO_HEADER_ID && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    private int headerTop(View child, View header) {
        return (int) child.getY() - (renderInline ? 0 : header.getHeight());
    }

    /**
     * At the top of the list, or above it by as much as the next group's header has pushed it.
     */
    private int pinnedTop(RecyclerView parent, View child, View header, int position, int index) {
        final long id = adapter.getHeaderId(position);
        int top = Math.max(0, headerTop(child, header));
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            final View next = parent.getChildAt(i);
            final int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition != RecyclerView.NO_POSITION && startsGroup(nextPosition)
                    && adapter.getHeaderId(nextPosition) != id) {
                final int nextTop = headerTop(next, getHeader(parent, nextPosition).itemView);
                top = Math.min(top, nextTop - header.getHeight());
                break;
            }
        }
        return top;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        final long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            final View header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            header.measure(
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            0, header.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED),
                            0, header.getLayoutParams().height));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, holder);
        }
        return holder;
    }
}
