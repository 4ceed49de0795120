/*
 * Coordinates a shadow view with the profile card's scroll view and app bar. When the scroll view
 * is first reported as a dependency, the behaviour stores the child as the shadow and finds the
 * background view inside the scroll content. It then hides the shadow and shows it again once
 * scrolling passes the background's top. App bar offset changes keep the shadow at the app bar's
 * bottom edge.
 */
package com.allenex.eventicious.ui.profile.card;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.behaviour.ToolbarShadowBehaviour;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * Управляет тенью на экране бейджа профиля
 */
@Keep
final class ProfileCardShadowBehaviour extends ToolbarShadowBehaviour {
    private View shadowView;
    private View backgroundView;

    public ProfileCardShadowBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        final int id = dependency.getId();
        if (id == R.id.profile_card_scroll_view) {
            // Setup runs again on later calls while backgroundView is still null, for example when
            // the scroll view had no child yet.
            if (shadowView == null || backgroundView == null) {
                shadowView = child;
                final NestedScrollView scrollView = (NestedScrollView) dependency;
                if (scrollView.getChildCount() > 0) {
                    backgroundView = ((ViewGroup) scrollView.getChildAt(0)).findViewById(
                            R.id.profile_card_background);
                }
                setVisible(false);
                scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY,
                                                                           oldScrollX, oldScrollY) -> {
                    if (backgroundView != null) {
                        // With the background's top at 300 px, a scroll of 299 keeps the shadow
                        // hidden and a scroll of 300 shows it.
                        setVisible(Math.abs(scrollY) >= backgroundView.getTop());
                    }
                });
            }
        } else {
            return super.layoutDependsOn(parent, child, dependency);
        }

        // Returning true registers the scroll view as a dependency of the child.
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (shadowView != null) {
            final int offsetTop = appBarLayout.getBottom();
            shadowView.setY(offsetTop);
        }
    }

    private void setVisible(boolean visible) {
        if (shadowView == null) {
            return;
        }

        shadowView.setEnabled(visible);
        // Visibility is toggled only below Lollipop. On newer versions, only the enabled state
        // changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
