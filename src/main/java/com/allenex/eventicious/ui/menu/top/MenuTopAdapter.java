/*
 * Builds the header row at the top of the event menu inside a recycler module. MenuTopItem copies
 * the title and logo fields out of EventSettings, and binding pushes them into a MenuTopView,
 * loading either an image or an icon depending on the logo type. A click on the item opens the
 * logo link. A gesture recognized by LogSendTouchListener pops up a menu inflated from
 * m_send_logs, and choosing any item of that menu sends logs. The module keeps the last bound view
 * in currentView, and the touch callback reads that field when it fires.
 */
package com.allenex.eventicious.ui.menu.top;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.cuttingedge.adapter2recycler.Modules.OnItemClickListener;
import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.services.LogSender;
import com.allenex.eventicious.services.links.LinkOpener;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.common.utils.LogSendTouchListener;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.Objects;

/**
 * Adapter for the top view of the event menu.
 */
public final class MenuTopAdapter extends com.cuttingedge.adapter2recycler.Modules.ItemModule<ViewHolder<MenuTopView>, MenuTopAdapter.MenuTopItem>
        implements OnItemClickListener<MenuTopAdapter.MenuTopItem>{

    private final Context context;

    /**
     * Replaced on every bind; the log-send touch callback reads this field at the moment the
     * gesture fires and uses it as the popup's anchor.
     */
    private MenuTopView currentView;

    public MenuTopAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder<MenuTopView> onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder<>(new MenuTopView(parent.getContext()));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ViewHolder<MenuTopView> holder, MenuTopItem item) {
        currentView = holder.getView();
        // setLogoType decides which of image, icon and title are visible; the switch below then
        // loads the URL only into the child that is shown for that type.
        currentView.setLogoType(item.logoType);
        currentView.setTitle(item.title);
        switch (item.logoType) {
            case IMAGE:
                currentView.setImage(item.logoUrl);
                break;
            case ICON:
                currentView.setIcon(item.logoUrl);
                break;
        }

        // A new listener is attached on each bind, replacing whatever touch listener the recycled
        // view had, since a View holds only one.
        currentView.setOnTouchListener(new LogSendTouchListener() {

            @Override
            public void onLogSendClicked() {
                showLogMenu(context, currentView);
            }
        });
    }

    /**
     * Called by the recycler module on an item click; logoLink is null when the settings have no
     * branding or no top menu logo, and that null is passed to LinkOpener as is.
     */
    public void onItemClick(MenuTopItem item) {
        LinkOpener.open(context, item.logoLink);
    }

    private void showLogMenu(Context context, View view) {
        final PopupMenu menu = new PopupMenu(context, view);
        menu.inflate(R.menu.m_send_logs);
        // Every item of the inflated menu leads to the same log send; returning true reports the
        // click as handled.
        menu.setOnMenuItemClickListener(item -> {
            LogSender.send(context);
            return true;
        });
        menu.show();
    }

    /**
     * Value snapshot of the branding fields; equals and hashCode use all four fields, so items
     * built from settings with the same branding values compare equal.
     */
    public static final class MenuTopItem implements RecyclerItem {

        final String title;
        final EventSettings.Branding.MenuLogo.Type logoType;
        final String logoUrl;
        final String logoLink;

        public MenuTopItem(EventSettings settings) {
            final EventSettings.Branding branding = settings.getBranding();
            // Missing data falls back to the ICON type with null values, e.g. branding present but
            // getTopMenuLogo() null keeps the branding title while logoUrl and logoLink stay null;
            // no branding at all also nulls the title.
            if (branding != null) {
                title = settings.getBranding().getTitle();
                final EventSettings.Branding.MenuLogo menuLogo = settings.getBranding().getTopMenuLogo();
                logoType = menuLogo != null ? menuLogo.getType() : EventSettings.Branding.MenuLogo.Type.ICON;
                logoUrl = menuLogo != null ? menuLogo.getImage() : null;
                logoLink = menuLogo != null ? menuLogo.getUrl() : null;
            } else {
                title = null;
                logoType = EventSettings.Branding.MenuLogo.Type.ICON;
                logoUrl = null;
                logoLink = null;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MenuTopItem menuTopItem = (MenuTopItem) o;
            return logoType == menuTopItem.logoType &&
                    Objects.equals(title, menuTopItem.title) &&
                    Objects.equals(logoUrl, menuTopItem.logoUrl) &&
                    Objects.equals(logoLink, menuTopItem.logoLink);
        }

        @Override
        public int hashCode() {
            return Objects.hash(logoType, title, logoUrl, logoLink);
        }

        @Override
        public boolean hasDivider() {
            return false;
        }
    }

    public static int getSpanCount(GridLayoutManager layoutManager) {
        return layoutManager.getSpanCount();
    }
}
