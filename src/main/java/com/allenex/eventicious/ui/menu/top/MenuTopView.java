/*
 * Header view of the event menu, inflated from v_menu_header with an image child, an icon child
 * and a title child. setLogoType picks which children are visible: IMAGE shows only the image,
 * while ICON shows the icon together with the title. setImage and setIcon cancel any pending
 * Picasso load on their target before they start a new one or clear the picture, so a rebound view
 * does not receive a picture from an earlier URL. The view sets its own layout params: full width,
 * wrapped height, and top and bottom margins taken from dimension resources.
 */
package com.allenex.eventicious.ui.menu.top;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.services.sync.ImageLoader;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.openplant1.mercurydevelios.R;
import com.squareup.picasso.Transformation;

/**
 * Top view of the event menu.
 */
public final class MenuTopView extends FrameLayout {

    private final ImageView imageView;
    private final ImageView iconView;
    private final TextView titleView;

    public MenuTopView(Context context) {
        this(context, null);
    }

    public MenuTopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Layout params come from layoutParams below, so the margins hold even when the parent
        // applies no params of its own.
        setLayoutParams(layoutParams(getContext()));
        inflate(context, R.layout.v_menu_header, this);

        imageView = findViewById(R.id.menu_header_image);
        iconView = findViewById(R.id.menu_header_icon);
        titleView = findViewById(R.id.menu_header_title);
    }

    public void setLogoType(EventSettings.Branding.MenuLogo.Type logoType) {
        switch (logoType) {
            case IMAGE:
                imageView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                break;
            case ICON:
                imageView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setImage(String url) {
        final com.squareup.picasso.Picasso picasso = com.squareup.picasso.Picasso.get();

        // Cancelling first stops an earlier load that is still in flight from landing after this
        // call, also in the case where the new URL is empty and the drawable is cleared.
        picasso.cancelRequest(imageView);

        if (!TextUtils.isEmpty(url)) {
            // An empty or null URL skips loading and clears the image, so a view reused for an
            // item without a logo shows nothing.
            ImageLoader.loadImage(getContext(), url).into((android.widget.ImageView) imageView);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    public void setIcon(String iconUrl) {
        final com.squareup.picasso.Picasso picasso = com.squareup.picasso.Picasso.get();

        picasso.cancelRequest(iconView);

        if (!TextUtils.isEmpty(iconUrl)) {
            // iconView itself is passed as the Picasso Transformation, so its class has to
            // implement Transformation or the cast fails at runtime; fit() sizes the request to
            // the view's bounds.
            ImageLoader.loadIcon(getContext(), iconUrl)
                    .fit()
                    .transform((Transformation) iconView)
                    .into((android.widget.ImageView) iconView);
        } else {
            iconView.setImageDrawable(null);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Wraps MATCH_PARENT by WRAP_CONTENT params in MarginLayoutParams and sets the top and bottom
     * margins in pixels from the two offset dimensions; the left and right margins are zero.
     */
    private static ViewGroup.LayoutParams layoutParams(Context context) {
        final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.setMargins(0,
                context.getResources().getDimensionPixelOffset(R.dimen.menu_header_top_offset),
                0,
                context.getResources().getDimensionPixelOffset(R.dimen.menu_header_bottom_offset));

        return layoutParams;
    }
}
