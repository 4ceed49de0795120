/*
 * Small working replacement for the double-header item decoration of header-decor
 * (ca.barrenechea.widget.recyclerview.decoration), which no package registry serves. It holds only
 * the members the app calls.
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
 * Draws each group's header and each sub-group's sub-header above the first item they cover, the
 * sub-header below the header. The headers of the items at the top of the list stay pinned there
 * until the next group's headers push them out.
 */
public class DoubleHeaderDecoration extends RecyclerView.ItemDecoration {
    private static final long NO_HEADER_ID = -1L;

    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    private final Map<Long, RecyclerView.ViewHolder> subHeaders = new HashMap<>();
    private final DoubleHeaderAdapter adapter;
    private int betweenHeadersMargin;

    /**
     * @param renderInline taken as the callers give it: the app's headers are opaque bars as wide
     *                     as the list, so each header and sub-header gets its room above its first
     *                     item either way, and would hide that item's top if drawn over it; the
     *                     headers are made again whenever the adapter's whole list changes
     */
    public DoubleHeaderDecoration(DoubleHeaderAdapter adapter, boolean renderInline) {
        this.adapter = adapter;
        if (adapter instanceof RecyclerView.Adapter) {
            // Headers are kept per id, which may stand for other items once the list is replaced
            ((RecyclerView.Adapter) adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headers.clear();
                    subHeaders.clear();
                }
            });
        }
    }

    /**
     * The space between a header and the sub-header below it; negative to overlap them.
     */
    public void setBetweenHeadersMargin(int margin) {
        betweenHeadersMargin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        outRect.top = 0;
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (startsGroup(position)) {
            outRect.top += getHeader(parent, position).itemView.getHeight() + betweenHeadersMargin;
        }
        if (startsSubGroup(position)) {
            outRect.top += getSubHeader(parent, position).itemView.getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean first = true;
        // Where the last drawn header ends: a sub-header of a later item in its group starts below it
        int headerBottom = Integer.MIN_VALUE;
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            final boolean hasHeader = adapter.getHeaderId(position) != NO_HEADER_ID;
            final boolean hasSubHeader = adapter.getSubHeaderId(position) != NO_HEADER_ID;
            final boolean drawHeader = hasHeader && (first || startsGroup(position));
            final boolean drawSubHeader = hasSubHeader && (first || startsSubGroup(position));

            final int subHeight = hasSubHeader ? getSubHeader(parent, position).itemView.getHeight() : 0;
            final int headerHeight = hasHeader ? getHeader(parent, position).itemView.getHeight() : 0;
            final int itemTop = (int) child.getY();
            int subTop = startsSubGroup(position) ? itemTop - subHeight : itemTop;
            int headerTop = !startsGroup(position) ? subTop : subTop - betweenHeadersMargin - headerHeight;

            if (first) {
                headerTop = Math.min(Math.max(0, headerTop), nextTop(parent, i, true) - headerHeight);
                final int belowHeader = hasHeader ? headerTop + headerHeight + betweenHeadersMargin : 0;
                subTop = Math.min(Math.max(belowHeader, subTop), nextTop(parent, i, false) - subHeight);
            } else if (!startsGroup(position)) {
                subTop = Math.max(headerBottom, subTop);
            }
            if (drawHeader) {
                draw(canvas, parent, getHeader(parent, position).itemView, headerTop);
                headerBottom = headerTop + headerHeight + betweenHeadersMargin;
            }
            if (drawSubHeader) {
                draw(canvas, parent, getSubHeader(parent, position).itemView, subTop);
            }
            first = false;
        }
    }

    private static void draw(Canvas canvas, RecyclerView parent, View header, int top) {
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }

    /**
     * Where the next group's header (or sub-group's sub-header) below the child at index begins;
     * the list's height when none is shown.
     */
    private int nextTop(RecyclerView parent, int index, boolean header) {
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            final View next = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(next);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (header ? startsGroup(position) : startsSubGroup(position) || startsGroup(position)) {
                int top = (int) next.getY();
                if (startsSubGroup(position)) {
                    top -= getSubHeader(parent, position).itemView.getHeight();
                }
                if (header && startsGroup(position)) {
                    top -= getHeader(parent, position).itemView.getHeight() + betweenHeadersMargin;
                }
                return top;
            }
        }
        return parent.getHeight();
    }

    private boolean startsGroup(int position) {
        final long id = adapter.getHeaderId(position);
        return id != NO_HEADER_ID && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    private boolean startsSubGroup(int position) {
        final long id = adapter.getSubHeaderId(position);
        return id != NO_HEADER_ID && (position == 0 || adapter.getSubHeaderId(position - 1) != id);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        final long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderHolder(parent);
            adapter.onBindHeaderHolder(holder, position);
            measure(parent, holder.itemView);
            headers.put(id, holder);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getSubHeader(RecyclerView parent, int position) {
        final long id = adapter.getSubHeaderId(position);
        RecyclerView.ViewHolder holder = subHeaders.get(id);
        if (holder == null) {
            holder = adapter.onCreateSubHeaderHolder(parent);
            adapter.onBindSubHeaderHolder(holder, position);
            measure(parent, holder.itemView);
            subHeaders.put(id, holder);
        }
        return holder;
    }

    private static void measure(RecyclerView parent, View header) {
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
    }
}
