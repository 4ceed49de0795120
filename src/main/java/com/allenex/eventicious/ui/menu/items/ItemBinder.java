/*
 * Registers two adapter modules, one for ComponentItem rows and one for MenuItemFactory.ActionItem
 * rows. Both draw a MenuItemView built in code, and both report clicks to the single abstract
 * onComponentSelected. These rows render only on an adapter that bindTo has been called on.
 */
package com.allenex.eventicious.ui.menu.items;

import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.Adapter.ModularAdapter;
import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.cuttingedge.adapter2recycler.Modules.OnItemClickListener;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * Shows the selectable menu rows, component rows and the rows of MenuItemFactory, and passes the
 * row the user clicks to onComponentSelected.
 */
public abstract class ItemBinder {

    /**
     * Receives either a ComponentItem or an ActionItem; MenuItemFactory.isSpecial and isClose tell
     * the action rows apart.
     */
    public abstract void onComponentSelected(ComponentSelection selection);

    /**
     * Attaches the modules of the selectable rows to the adapter.
     */
    public void bindTo(ModularAdapter<?, ?> adapter) {
        // Each call attaches new module instances.
        new ComponentModule().attachTo(adapter);
        new ActionModule().attachTo(adapter);
    }

    private final class ComponentModule extends ItemModule<ViewHolder<MenuItemView>, ComponentItem>
            implements OnItemClickListener<ComponentItem> {

        @Override
        public ViewHolder<MenuItemView> onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder<>(new MenuItemView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(ViewHolder<MenuItemView> holder, ComponentItem item) {
            final MenuItemView view = holder.getView();
            // The title comes from the component's name, the icon from getPlace, and the badge may
            // be null.
            view.setTitle(item.component.getName());
            view.setIcon(item.component.getPlace());
            view.setBadge(item.badge);
        }

        @Override
        public void onItemClick(ComponentItem item) {
            // Passes the clicked component row up unchanged.
            onComponentSelected(item);
        }
    }

    private final class ActionModule extends ItemModule<ViewHolder<MenuItemView>, MenuItemFactory.ActionItem>
            implements OnItemClickListener<MenuItemFactory.ActionItem> {

        @Override
        public ViewHolder<MenuItemView> onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder<>(new MenuItemView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(ViewHolder<MenuItemView> holder, MenuItemFactory.ActionItem item) {
            final MenuItemView view = holder.getView();
            // A null title falls back by action: ATTENDEE_INFO shows the attendee info string, and
            // any other action, such as EVENTS, shows the events string.
            if (item.title != null) {
                view.setTitle(item.title);
            } else {
                view.setTitle(view.getResources().getString(item.action == MenuItemFactory.ActionItem.ATTENDEE_INFO
                        ? R.string.menu_attendee_info
                        : R.string.menu_events));
            }
            // Action rows always show no icon and no badge.
            view.setIcon(null);
            view.setBadge(null);
        }

        @Override
        public void onItemClick(MenuItemFactory.ActionItem item) {
            // Passes the ActionItem up as a ComponentSelection.
            onComponentSelected(item);
        }
    }
}
