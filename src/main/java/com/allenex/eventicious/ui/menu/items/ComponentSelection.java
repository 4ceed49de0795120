package com.allenex.eventicious.ui.menu.items;

import com.cuttingedge.adapter2recycler.RecyclerItem;

/**
 * A menu row that the user can select: a component, or one of the rows of MenuItemFactory.
 */
public interface ComponentSelection extends RecyclerItem {
}
