/*
 * Grid layout manager whose span count and width depend on how many component items the menu has.
 * More than nine components select the large span count and the grid width; otherwise the small
 * span count and the minimum width apply. All four values are read from resources.
 * MenuView.showData sets the count through setComponentCount; until then the count is zero.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.allenex.openplant1.mercurydevelios.R;

final class MenuLayoutManager extends GridLayoutManager {

    private static final int LARGE_MENU_THRESHOLD = 9;

    private final int menuSpanCountLarge;
    private final int menuSpanCountSmall;
    private final int width;
    private final int minWidth;

    private int componentCount;

    MenuLayoutManager(Context context) {
        // Starts vertical, not reversed, with one span; setComponentCount sets the real span
        // count.
        super(context, 1, 1, false);

        menuSpanCountLarge = context.getResources().getInteger(R.integer.menu_span_count_large);
        menuSpanCountSmall = context.getResources().getInteger(R.integer.menu_span_count_small);
        width = context.getResources().getDimensionPixelSize(R.dimen.menu_grid_width);
        minWidth = context.getResources().getDimensionPixelSize(R.dimen.menu_grid_min_width);
    }

    @Override
    public int getWidth() {
        int calculatedWidth = getLayoutWidth();
        // A resource width of zero or less falls back to the RecyclerView's measured width.
        return calculatedWidth <= 0 ? super.getWidth() : calculatedWidth;
    }

    int getLayoutWidth() {
        // Example: 10 components give the grid width; 9 give the minimum width.
        return componentCount > LARGE_MENU_THRESHOLD ? width : minWidth;
    }

    void setComponentCount(int componentCount) {
        this.componentCount = componentCount;
        setSpanCount(componentCount > LARGE_MENU_THRESHOLD ? menuSpanCountLarge : menuSpanCountSmall);
    }

}
