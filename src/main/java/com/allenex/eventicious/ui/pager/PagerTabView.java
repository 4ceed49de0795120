/*
 * Custom view for a TabLayout tab that shows a badge text and serves as the BadgeView of a
 * TabPresenter. install builds a TabBadgePresenter from a badge source and a title source and
 * gives it the TabLayout tab. It then creates the view and sets it as the tab's custom view. The
 * presenter is attached when the view enters a window and detached when it leaves, and every
 * selection change is forwarded to it.
 */
package com.allenex.eventicious.ui.pager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * @see Tab
 */
public class PagerTabView extends ConstraintLayout implements Tab.BadgeView {

    private final TextView badgeView;

    private Tab.TabPresenter presenter;

    public PagerTabView(Context context) {
        this(context, null);
    }

    public PagerTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));
        inflate(getContext(), R.layout.i_tab, this);
        // Lets children such as the badge draw outside this layout's bounds.
        setClipChildren(false);

        badgeView = findViewById(R.id.badge);
    }

    public void setPresenter(Tab.TabPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setBadgeValue(CharSequence value) {
        badgeView.setText(value);
    }

    @Override
    public CharSequence getBadgeValue() {
        return badgeView.getText();
    }

    @Override
    public void showBadge() {
        // Animates only when the badge is not already visible, so repeated calls do not restart
        // the scale-in.
        if (badgeView.getVisibility() != View.VISIBLE) {
            ViewAnimations.scaleInWhenVisible(badgeView, 0, getResources().getInteger(R.integer.animation_duration), null);
        }
    }

    @Override
    public void hideBadge() {
        // Stops any running badge animation before the text is cleared and the badge is removed
        // from layout.
        badgeView.animate().cancel();
        badgeView.setText(null);
        badgeView.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A null presenter is allowed; the view then shows only badge text that is set on it
        // directly.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public boolean isSelected() {
        return super.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Forwarded on every call, including repeated calls with an unchanged value.
        if (presenter != null) {
            presenter.onSelectedChanged(selected);
        }
    }


    /**
     * Builds a tab's custom view showing the badge and the title of the given sources; the
     * presenter learns the tab's selection before the view is bound to it.
     */
    public static PagerTabView install(Context context, TabLayout.Tab tab, Tab.BadgeSource badgeSource,
                                       Tab.TitleSource titleSource) {
        final Tab.TabPresenter presenter = new TabBadgePresenter(badgeSource, titleSource);
        presenter.onTabSelected(tab);

        final PagerTabView view = new PagerTabView(context);
        view.setPresenter(presenter);
        tab.setCustomView(view);
        return view;
    }
}
