/*
 * A menu action view that shows the item's icon, or its title when it has no icon, and can swap
 * either for an indeterminate progress bar. onMenuItemSet stores the item and picks the icon or
 * the title. showProgress fades the bar in and hides whichever of the two applies, and
 * hideProgress reverses that. Tint and enabled state are applied to the icon, the title and the
 * bar together.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Keep;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v7.appcompat.R;
import com.allenex.eventicious.ui.common.menu.MenuView;
import com.allenex.eventicious.ui.common.utils.ProgressBarTints;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;

/**
 * Kept from removal and renaming by code shrinking.
 */
@Keep
public class ProgressMenuView extends MenuView {
    private final TextView titleView;
    private final ImageView iconView;
    private final ProgressBar progressBar;

    private MenuItem menuItem;

    public ProgressMenuView(Context context) {
        this(context, null);
    }

    public ProgressMenuView(Context context, AttributeSet attrs) {
        // Defaults to the AppCompat action button style attribute.
        this(context, attrs, R.attr.actionButtonStyle);
    }

    public ProgressMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, com.allenex.openplant1.mercurydevelios.R.layout.v_progress_menu, this);

        titleView = (TextView) findViewById(android.R.id.title);
        // The cast is to this package's ImageView, so the inflated icon view must be of that
        // class.
        iconView = (ImageView) findViewById(android.R.id.icon);
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
    }

    @Override
    protected void onMenuItemSet(MenuItem menuItem) {
        super.onMenuItemSet(menuItem);

        this.menuItem = menuItem;

        // The icon takes precedence over the title whenever the item has one.
        if (menuItem.getIcon() != null) {
            iconView.setImageDrawable(menuItem.getIcon());
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(menuItem.getTitle());
            titleView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTint(ColorStateList tint) {
        titleView.setTextColor(tint);
        ImageViewCompat.setImageTintList(iconView, tint);

        ProgressBarTints.setIndeterminateTint(progressBar, tint);
    }

    public void showProgress() {
        ViewAnimations.fadeIn(progressBar, ViewAnimations.EMPTY_ACTION);

        // Before any menu item is set, the title is the view that gets hidden.
        if (menuItem != null && menuItem.getIcon() != null) {
            iconView.setVisibility(GONE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void hideProgress() {
        // The bar disappears at once while the icon or title fades back in.
        progressBar.setVisibility(GONE);

        if (menuItem != null && menuItem.getIcon() != null) {
            ViewAnimations.fadeIn(iconView, ViewAnimations.EMPTY_ACTION);
        } else {
            ViewAnimations.fadeIn(titleView, ViewAnimations.EMPTY_ACTION);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The child views hold their own enabled state, so each one is updated along with this
        // view.
        iconView.setEnabled(enabled);
        titleView.setEnabled(enabled);
        progressBar.setEnabled(enabled);
    }
}
