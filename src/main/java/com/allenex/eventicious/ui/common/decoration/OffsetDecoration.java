package com.allenex.eventicious.ui.common.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a vertical list.
 */
public final class OffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offset;
    private final int edgeOffset;

    private OffsetDecoration(int offset, int edgeOffset) {
        this.offset = offset;
        this.edgeOffset = edgeOffset;
    }

    /**
     * Puts offset pixels between neighbouring items, and edgeOffset pixels above the first item and
     * below the last one.
     */
    public static OffsetDecoration vertical(int offset, int edgeOffset) {
        return new OffsetDecoration(offset, edgeOffset);
    }

    /**
     * Puts offset pixels between neighbouring items only.
     */
    public static OffsetDecoration vertical(int offset) {
        return new OffsetDecoration(offset, 0);
    }

    /**
     * Puts offset pixels between neighbouring items and at both ends of the list.
     */
    public static OffsetDecoration sameOffset(int offset) {
        return new OffsetDecoration(offset, offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Each item takes half of the space it shares with a neighbour.
        outRect.top = position == 0 ? edgeOffset : offset / 2;
        outRect.bottom = position == state.getItemCount() - 1 ? edgeOffset : offset - offset / 2;
    }
}
