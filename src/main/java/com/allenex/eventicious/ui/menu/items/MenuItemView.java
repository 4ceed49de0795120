package com.allenex.eventicious.ui.menu.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.services.app.badge.Badge;
import com.allenex.eventicious.services.sync.ImageLoader;
import com.allenex.openplant1.mercurydevelios.R;
import com.squareup.picasso.Picasso;

/**
 * One cell of the menu grid: an icon, a title and a count badge. It shows its activated state
 * (the selected row) through its background.
 */
final class MenuItemView extends FrameLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;

    MenuItemView(Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.menu_item_height)));
        inflate(context, R.layout.i_menu_item, this);

        iconView = findViewById(R.id.menu_item_icon);
        titleView = findViewById(R.id.menu_item_title);
        badgeView = findViewById(R.id.menu_item_badge);
    }

    void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * A null or empty URL shows no icon.
     */
    void setIcon(String url) {
        Picasso.get().cancelRequest(iconView);
        if (!TextUtils.isEmpty(url)) {
            iconView.setVisibility(VISIBLE);
            ImageLoader.loadIcon(getContext(), url).fit().centerInside().into(iconView);
        } else {
            iconView.setImageDrawable(null);
            iconView.setVisibility(GONE);
        }
    }

    /**
     * Shows the count of a count badge above 0; any other badge, or none, hides it.
     */
    void setBadge(Badge badge) {
        if (badge instanceof Badge.CountBadge && ((Badge.CountBadge) badge).getValue() > 0) {
            badgeView.setText(String.valueOf(((Badge.CountBadge) badge).getValue()));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
