/*
 * Menu item view that shows only the item's icon in an inflated image view and tints it through
 * the support compat helper.
 */
package com.allenex.eventicious.ui.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Keep;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.view.MenuItem;

import android.support.v7.appcompat.R;
import com.allenex.eventicious.ui.common.menu.MenuView;
import com.allenex.eventicious.ui.common.widget.ImageView;

@Keep
public final class ActionIconMenuView extends MenuView {
    private final ImageView imageView;

    public ActionIconMenuView(Context context) {
        this(context, null);
    }

    public ActionIconMenuView(Context context, AttributeSet attrs) {
        // Defaults to the appcompat action button style so it matches other toolbar buttons.
        this(context, attrs, R.attr.actionButtonStyle);
    }

    public ActionIconMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), com.allenex.openplant1.mercurydevelios.R.layout.v_action_icon, this);

        imageView = ImageView.class.cast(findViewById(com.allenex.openplant1.mercurydevelios.R.id.menu_icon));
    }

    @Override
    public void setTint(ColorStateList tint) {
        // ImageViewCompat applies the tint on API levels where ImageView lacks native tint lists.
        ImageViewCompat.setImageTintList(imageView, tint);
    }

    @Override
    protected void onMenuItemSet(MenuItem item) {
        super.onMenuItemSet(item);

        imageView.setImageDrawable(item.getIcon());
    }
}
