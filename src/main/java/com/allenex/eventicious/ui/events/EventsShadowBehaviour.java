/*
 * Behavior for a shadow view below the AppBarLayout. The first layoutDependsOn call that sees an
 * app bar binds the child and registers for offset changes. Each offset change moves the shadow to
 * the bar's bottom edge and enables it only when the bar is fully collapsed and no sticky header
 * currently controls it. Sticky header positions arrive through onPositionChanged. While the
 * header lies within the shadow's height, the shadow's alpha follows the header's Y.
 */
package com.allenex.eventicious.ui.events;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.allenex.openplant1.mercurydevelios.R;

@Keep
final class EventsShadowBehaviour extends CoordinatorLayout.Behavior<View>
        implements AppBarLayout.OnOffsetChangedListener, ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration.PositionListener {
    private final float shadowAlpha;
    private View view;
    private AppBarLayout appBarLayout;
    private int headerY;

    public EventsShadowBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedValue value = new TypedValue();
        // Reads the shadow alpha as a float from a dimension resource.
        context.getResources().getValue(R.dimen.shadow_alpha, value, true);
        shadowAlpha = value.getFloat();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Binds once: it stores the child and the app bar and registers itself as an offset
        // listener. After that, it reports no dependency.
        if (appBarLayout == null && dependency instanceof AppBarLayout) {
            view = child;
            appBarLayout = (AppBarLayout) dependency;
            appBarLayout.addOnOffsetChangedListener(this);
            return true;
        }
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (appBarLayout == null || view == null) return;

        view.setY(appBarLayout.getBottom());
        // Fully collapsed means the absolute offset reaches the scroll range. Example: range 300
        // and offset -300.
        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            // The app bar is fully collapsed
            if (!headerControlsShadow()) {
                view.setEnabled(true);
                // Below API 21, visibility is toggled as well as the enabled flag.
                if (Build.VERSION.SDK_INT < 21) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The app bar is not fully collapsed, so the shadow is hidden
            view.setEnabled(false);
            if (Build.VERSION.SDK_INT < 21) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPositionChanged(long headerId, int decorPosition, int headerY) {
        this.headerY = headerY;
        if (view != null) {
            final int contentHeight = view.getHeight();

            if (headerControlsShadow()) {
                // Example: shadowAlpha 0.5, headerY 12 and height 24 give alpha 0.25.
                view.setAlpha(shadowAlpha * ((float) headerY / contentHeight));
            }
        }
    }

    private boolean headerControlsShadow() {
        if (view != null) {
            final int contentHeight = view.getHeight();
            // The header controls the shadow only when headerY is in [0, height). headerY starts
            // at 0, so before any header callback this holds whenever the shadow has a height.
            return headerY >= 0 && headerY < contentHeight;
        }
        return false;
    }
}
